package util;

/** One client of a chat list (chat_list/<owner>/<client id>): message is the client's name. */
public class ChatListWithClientsModel {
    String message, user_id, user_code, gcm_code;

    public ChatListWithClientsModel(String message, String user_id, String user_code, String gcm_code) {
        this.message = message;
        this.user_id = user_id;
        this.user_code = user_code;
        this.gcm_code = gcm_code;
    }

    public String getMessage() {
        return message;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getUser_code() {
        return user_code;
    }

    public String getGcm_code() {
        return gcm_code;
    }
}
