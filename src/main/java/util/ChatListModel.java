package util;

/** One chat message, stored in Firebase by these field names (chat/.../chat_content/<milliseconds>). */
public class ChatListModel {
    String message;
    String type;
    boolean isRead;
    String time;

    public ChatListModel(String message, String type, boolean isRead, String time) {
        this.message = message;
        this.type = type;
        this.isRead = isRead;
        this.time = time;
    }

    public String getMessage() {
        return message;
    }

    public String getType() {
        return type;
    }

    public String getTime() {
        return time;
    }
}
