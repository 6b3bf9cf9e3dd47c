package adapters;

/** One entry of a chat list, stored in Firebase by these field names (chat_list/<owner>/<client>); message is the client's name. */
public class ChatListData {
    String message;
    String user_id;
    String gcm_code;
    String user_code;

    public ChatListData(String message, String user_id, String gcm_code, String user_code) {
        this.message = message;
        this.user_id = user_id;
        this.gcm_code = gcm_code;
        this.user_code = user_code;
    }
}
