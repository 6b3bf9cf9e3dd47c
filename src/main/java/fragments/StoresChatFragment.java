/*
 * Shows one chat conversation kept in Firebase Realtime Database under
 * chat/{storeId}/chat/{clientId}/chat_content and sends push notifications for new messages
 * through Volley form posts. The role is picked from two arguments: "flag" (chatbundleclient,
 * chatbundlemerchant or chatbundleadmin) and "notification_flag" (client or merchant).
 * onCreateView copies arguments and shared preferences into fields, then calls init(), which reads
 * those fields to choose the database path. init() attaches a child listener that appends messages
 * to the list the adapter shows, and wires the send button to write a new child and post a
 * notification. All Volley requests share one lazily created queue, which onDestroy stops.
 */
package fragments;

import Config.ConstValue;

import adapters.ChatListAdapter;
import adapters.ChatListData;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.quaveto.R;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.ChatListModel;

/**
 * Keeps its state in fields because the Firebase listener, the Volley callbacks and the click
 * listener all read it after onCreateView has returned. Most fields must be set before init()
 * runs.
 */
public class StoresChatFragment extends Fragment {
    /**
     * Form parameter names for the Volley posts and field names read from JSON responses. GCM and
     * KEY_GCM_CODE are the same string, and so are STORE_NAME and KEY_STORE_NAME.
     */
    public static final String MERCHANT_ID = "merchant_id";
    public static final String STORE_NAME = "store_name";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_GCM_CODE = "gcm_code";
    public static final String KEY_USER_CODE = "user_code";
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_STORE_NAME = "store_name";
    public static final String KEY_STORE_ID = "store_id";
    public static final String KEY_CLIENT_NAME = "client_name";
    public static final String KEY_CLIENT_ID = "client_id";
    public static final String KEY_CLIENT_GCM_CODE = "client_gcm";
    public static final String KEY_NOTIFICATION_CODE = "notification_code";
    public static final String KEY_FLAG = "flag";
    public static final String KEY_PRODUCT_ID = "productid";
    /**
     * Name of the array in which both the stores response and the push code response wrap their
     * rows.
     */
    public static final String JSON_ARRAY = "data";
    public static final String GCM = "gcm_code";
    String TAG = "Logfile";
    Spinner storeSpinner, storeSpinner2;
    TextView tv_welcome;
    /**
     * stores, merchant_id_ary and gcm_code are parallel arrays filled by showJSONforStores, so
     * index i of each describes the same store. gcm_code_by_id is filled by showJSONforGCM. Until
     * those responses arrive, these fields are null.
     */
    public String stores[], merchant_id_ary[],gcm_code[],gcm_code_by_id[];
    String message;
    String product;
    String product_position;
    String

            defaultmsg,
            store;
    String flagCM, flag;
    String user_code,user_id,user_name,notification_flag;
    String noti_store_id,noti_client_id,n_merchant_id,n_client_id,n_user_id;
    /**
     * The chat_content node of the open conversation. The listener reads it, and client sends
     * write under it.
     */
    DatabaseReference myRef;
    /**
     * Holds the last node written: a single message child, or the chat_list entry from
     * showJSONforGCM.
     */
    DatabaseReference myRef1;
    ChildEventListener childEventListener;
    RequestQueue requestQueue;
    /**
     * The adapter is given this same list, so init() clears it in place and the adapter sees every
     * add made by the listener.
     */
    List<ChatListModel> messages = new ArrayList<>();
    ImageView iv_send;
    EditText et_message;
    RecyclerView char_recycler_view;
    String merchant_id;
    /**
     * uName is the name handed to the adapter along with store_name. It starts as "" and is then
     * taken from preferences or arguments.
     */
    String mmerchant_id ="",ggcm_code="",uName ="", productid="";
    String store_id,store_name,store_gcm;
    public SharedPreferences settings;
    ChatListAdapter chatListAdapter;
    public String gcmcode;
    String user_namec,client_name,client_gcm,chat_selected_user_name,chat_selected_user_id,chat_selected_user_code,chat_selected_user_gcm;
    String notification_code;
    private JSONArray users = null;
    private JSONArray gcm = null;
    /**
     * Key of the child appended last. It starts as "" so the first child key, which the send code
     * writes as digits, always gets through.
     */
    String time_stamp = "";
    boolean use_notification_ids = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stores_chat, container, false);
        // Needs an arguments bundle: every argument read in this method goes through
        // getArguments().
        notification_flag = getArguments().getString("notification_flag");
        // Starts early because the request is asynchronous; nothing in onCreateView waits for its
        // result.
        get_stores();
        et_message = (EditText) view.findViewById(R.id.et_message);
        tv_welcome = (TextView) view.findViewById(R.id.tv_welcome);
        char_recycler_view = (RecyclerView) view.findViewById(R.id.char_recycler_view);
        flagCM = getArguments().getString("flag");

        n_client_id = getArguments().getString("client_id");
        store_name = getArguments().getString("store_name");
        store_gcm = getArguments().getString("store_gcm_code");
        // The signed-in user's "userid" preference fills user_id, noti_store_id and noti_client_id
        // alike. Which one is used depends on the role.
        settings = getActivity().getSharedPreferences(ConstValue.MAIN_PREF, Context.MODE_PRIVATE);
        user_namec = settings.getString("user_name", "");
        noti_store_id = settings.getString("userid", "");
        noti_client_id = settings.getString("userid", "");
        client_name = getArguments().getString("client_name");
        client_gcm = getArguments().getString("client_gcm");
        // Picks the name shown for the other side. A client flag uses the user's own saved name;
        // otherwise the selected user's name from the arguments is used. A merchant notification
        // then overrides both with client_name.
        if (flagCM != null && !flagCM.equalsIgnoreCase("") && flagCM.equalsIgnoreCase("chatbundleclient")){
            uName = settings.getString("user_name", "");
        }else{
            uName = getArguments().getString("chat_selected_user_name");
        }
        if (notification_flag != null && !notification_flag.equalsIgnoreCase("") && notification_flag.equalsIgnoreCase("merchant")) {
            uName = client_name;
        }
        user_code = settings.getString("user_code", "");
        user_id = settings.getString("userid", "");
        // When opened from a client notification, the store half of the path comes from the
        // "noti_store_id" argument and the client half from the user's own id.
        if (notification_flag != null && !notification_flag.equalsIgnoreCase("") && notification_flag.equalsIgnoreCase("client")) {
            n_merchant_id = getArguments().getString("noti_store_id");
            n_user_id = settings.getString("userid", "");

        }

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        // Stacks items from the bottom so the newest messages sit next to the input box.
        linearLayoutManager.setStackFromEnd(true);
        char_recycler_view.setLayoutManager(linearLayoutManager);
        iv_send = (ImageView) view.findViewById(R.id.iv_send);
        message = et_message.getText().toString();
        user_name = getArguments().getString("user_name");
        storeSpinner = (Spinner) view.findViewById(R.id.storeSpinner);
        storeSpinner2 = (Spinner) view.findViewById(R.id.storeSpinner2);
        // && binds tighter than ||, so this reads as (flag is chatbundleclient) or
        // (notification_flag is client). The client role needs merchant_id; the merchant and admin
        // roles need the selected user's id, name, code and push code.
        if (flagCM != null && !flagCM.equalsIgnoreCase("") && flagCM.equalsIgnoreCase("chatbundleclient") || (notification_flag != null && !notification_flag.equalsIgnoreCase("") && notification_flag.equalsIgnoreCase("client"))) {
            merchant_id = getArguments().getString("merchant_id");
        } else {
            chat_selected_user_id = getArguments().getString("chat_selected_user_id");
            chat_selected_user_name = getArguments().getString("chat_selected_user_name");
            chat_selected_user_code = getArguments().getString("chat_selected_user_code");
            chat_selected_user_gcm = getArguments().getString("chat_selected_user_gcm");
        }
        // Runs last because init() reads every field set above.
        init();
        return view;
    }

    /**
     * Builds a fresh adapter over the shared list and empties it, then subscribes to the
     * conversation's node for the current role. Only the client branch fetches the push code; all
     * branches set the welcome text. The send button's listener is replaced on each call.
     */
    public void init() {
        if (childEventListener != null) {
            // Detaches the listener from any earlier call, so running init() again doesn't append
            // each incoming message twice.
            myRef.removeEventListener(childEventListener);
        }

        chatListAdapter = new ChatListAdapter(getActivity(), messages, store_name, uName);
        char_recycler_view.setAdapter(chatListAdapter);
        // Clearing after setAdapter works because the adapter holds this same list; the notify
        // call redraws it empty.
        messages.clear();
        chatListAdapter.notifyDataSetChanged();
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        // Nothing here fills the dropdowns of the layout shared with OrderonChatFragment: no role shows them.
        storeSpinner.setVisibility(View.GONE);
        storeSpinner2.setVisibility(View.GONE);
        if (flagCM != null && !flagCM.equalsIgnoreCase("") && flagCM.equalsIgnoreCase("chatbundleclient") || (notification_flag != null && !notification_flag.equalsIgnoreCase("") && notification_flag.equalsIgnoreCase("client"))) {
            // Runs asynchronously; its response stores gcmcode and writes this client's chat_list
            // entry.
            get_gcm_code();
            tv_welcome.setText(getString(R.string.chat_welcome_message) + " " + store_name + " " + getString(R.string.select_me));
            // use_notification_ids makes the notification ids (n_merchant_id, n_user_id) apply only to
            // the first init() call. Later calls build the path from merchant_id and user_id.
            if (notification_flag != null && !notification_flag.equalsIgnoreCase("") && notification_flag.equalsIgnoreCase("client") && use_notification_ids) {
                use_notification_ids = false;
                // With n_merchant_id "12" and n_user_id "7", the path is
                // chat/12/chat/7/chat_content: the store id comes first and the client id second,
                // the same layout the merchant and admin branches use.
                myRef = database.getReference("chat").child(n_merchant_id).child("chat").child(n_user_id).child("chat_content");
            } else {
                myRef = database.getReference("chat").child(merchant_id).child("chat").child(user_id).child("chat_content");
            }
            // Firebase calls onChildAdded once for each child already stored and then once for
            // each new child, so this single callback both loads the history and receives live
            // messages.
            childEventListener = new ChildEventListener() {
                @Override
                public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
                    Log.d(TAG, "onChildAdded:" + dataSnapshot.getValue());
                    boolean isR = true;
                    // isRead defaults to true. Only a stored value whose text is "false" marks a
                    // message unread, so a missing field counts as read.
                    if (dataSnapshot.child("isRead").getValue() != null && dataSnapshot.child("isRead").getValue().toString().compareTo("false") == 0) {
                        isR = false;
                    }
                    // A child is only added when its key differs from the last one added.
                    if (!time_stamp.equalsIgnoreCase(dataSnapshot.getKey())){
                        time_stamp = dataSnapshot.getKey();
                        // Prefixing with "" turns a missing field into the text "null" rather than
                        // a null reference. For example, a child with no "time" gets the time
                        // "null".
                        messages.add(new ChatListModel("" + dataSnapshot.child("message").getValue(), "" + dataSnapshot.child("type").getValue(),
                                isR, "" + dataSnapshot.child("time").getValue()));
                        chatListAdapter.notifyDataSetChanged();
                        char_recycler_view.smoothScrollToPosition(messages.size());
                    }
                }

                @Override
                public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
                    // Edits to an existing message are only logged; the list keeps the text it was
                    // first added with.
                    Log.d("values=>", "" + dataSnapshot.child("message").getValue());
                }

                @Override
                public void onChildRemoved(DataSnapshot dataSnapshot) {
                }

                @Override
                public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Log.w(TAG, "postComments:onCancelled", databaseError.toException());

                }
            };
            myRef.addChildEventListener(childEventListener);
        } else {
            // In the merchant role, the signed-in user's own id is the store half of the path. The
            // client half comes from the notification's client_id if present, otherwise from the
            // user selected in the list.
            if ((flagCM != null && !flagCM.equalsIgnoreCase("") && flagCM.equalsIgnoreCase("chatbundlemerchant")) || (notification_flag != null && !notification_flag.equalsIgnoreCase("") && notification_flag.equalsIgnoreCase("merchant"))) {
                if (n_client_id != null && !n_client_id.equalsIgnoreCase("")) {
                    myRef = database.getReference("chat").child(user_id).child("chat").child(n_client_id).child("chat_content");

                } else {
                    myRef = database.getReference("chat").child(user_id).child("chat").child(chat_selected_user_id).child("chat_content");
                }
                tv_welcome.setText(getString(R.string.chat_welcome_message) + " " + store_name + " " + getString(R.string.select_me));
            } else if ((flagCM != null && !flagCM.equalsIgnoreCase("") && flagCM.equalsIgnoreCase("chatbundleadmin")) || (notification_flag != null && !notification_flag.equalsIgnoreCase("") && notification_flag.equalsIgnoreCase("merchant"))) {
                 // Re-reads store_name, so an admin's welcome text and notification titles use the
                 // argument's value at each init() call.
                 store_name = getArguments().getString("store_name");
                 store_id = getArguments().getString("store_id");
                 if (n_client_id != null && !n_client_id.equalsIgnoreCase("")) {
                     myRef = database.getReference("chat").child(store_id).child("chat").child(n_client_id).child("chat_content");

                 } else {
                    myRef = database.getReference("chat").child(store_id).child("chat").child(chat_selected_user_id).child("chat_content");
                }
                tv_welcome.setText(getString(R.string.chat_welcome_message) + " " + store_name + " " + getString(R.string.select_me));
            }
            childEventListener = new ChildEventListener() {
                @Override
                public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
                    Log.d(TAG, "onChildAdded:" + dataSnapshot.getValue());
                    boolean isR = true;
                    if (dataSnapshot.child("isRead").getValue() != null && dataSnapshot.child("isRead").getValue().toString().compareTo("false") == 0) {
                        isR = false;
                    }
                    // The role is tested again on every child from the same fields, so a child is
                    // appended only in the merchant or admin role.
                    if (flagCM != null && !flagCM.equalsIgnoreCase("") && flagCM.equalsIgnoreCase("chatbundlemerchant") || (notification_flag != null && !notification_flag.equalsIgnoreCase("") && notification_flag.equalsIgnoreCase("merchant"))) {
                        if (!time_stamp.equalsIgnoreCase(dataSnapshot.getKey())){
                            time_stamp = dataSnapshot.getKey();
                            messages.add(new ChatListModel("" + dataSnapshot.child("message").getValue(), "" + dataSnapshot.child("type").getValue(), isR, "" + dataSnapshot.child("time").getValue()));
                            chatListAdapter.notifyDataSetChanged();
                            char_recycler_view.smoothScrollToPosition(messages.size());
                        }
                    } else if ((flagCM != null && !flagCM.equalsIgnoreCase("") && flagCM.equalsIgnoreCase("chatbundleadmin")) || (notification_flag != null && !notification_flag.equalsIgnoreCase("") && notification_flag.equalsIgnoreCase("merchant"))) {
                        if (!time_stamp.equalsIgnoreCase(dataSnapshot.getKey())){
                            time_stamp = dataSnapshot.getKey();
                            messages.add(new ChatListModel("" + dataSnapshot.child("message").getValue(), "" + dataSnapshot.child("type").getValue(), isR, "" + dataSnapshot.child("time").getValue()));
                            chatListAdapter.notifyDataSetChanged();
                            char_recycler_view.smoothScrollToPosition(messages.size());
                        }


                    }
                    // Runs for every child, including ones skipped by the key check or by the
                    // role checks.
                    chatListAdapter.notifyDataSetChanged();
                    char_recycler_view.smoothScrollToPosition(messages.size());
                }

                @Override
                public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
                }

                @Override
                public void onChildRemoved(DataSnapshot dataSnapshot) {
                }

                @Override
                public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Log.w(TAG, "postComments:onCancelled", databaseError.toException());
                }
            };
            myRef.addChildEventListener(childEventListener);

        }


        // Empty input is ignored. Each role writes the message with a role number in "type" (1
        // client, 2 merchant, 3 admin) and sends a notification code, 2 for a client sender and 1
        // otherwise.
        iv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (et_message.getText().toString().length() > 0) {
                    if (flagCM != null && !flagCM.equalsIgnoreCase("") && flagCM.equalsIgnoreCase("chatbundleclient") || (notification_flag != null && !notification_flag.equalsIgnoreCase("") && notification_flag.equalsIgnoreCase("client"))) {
                        notification_code = "2";
                        // Every message is created unread; the receiving side's isRead check above
                        // depends on this.
                        ChatListModel listModel = new ChatListModel("" + et_message.getText().toString(), "1", false, getTimeStamp());
                         // The child key is milliseconds since the epoch, so each send gets its own key.
                         // Written below the thread that init() reads, which a notification names.
                         myRef1 = myRef.child(String.valueOf(get_time_stamp()));
                        myRef1.setValue(listModel);
                        // The title is the client's own saved name, and the push code is the
                        // store's, taken from the "store_gcm_code" argument.
                        sendNotification(et_message.getText().toString(),user_namec,store_gcm,notification_code);
                        // Cleared only after the text has gone into the model and the notification
                        // request; clearing first would send empty strings.
                        et_message.setText("");
                    } else if ((flagCM != null && !flagCM.equalsIgnoreCase("") && flagCM.equalsIgnoreCase("chatbundlemerchant")) || (notification_flag != null && !notification_flag.equalsIgnoreCase("") && notification_flag.equalsIgnoreCase("merchant"))) {
                        notification_code = "1";
                        ChatListModel listModel = new ChatListModel("" + et_message.getText().toString(), "2", false, getTimeStamp());
                        if (notification_flag != null && !notification_flag.equalsIgnoreCase("") && notification_flag.equalsIgnoreCase("merchant")) {
                            // Builds the same path that init() listens on for this role. The sent
                            // message therefore reaches the screen through onChildAdded rather
                            // than being added to the list here.
                            myRef1 = database.getReference("chat").child(user_id).child("chat").child(n_client_id).child("chat_content").child(String.valueOf(get_time_stamp()));
                        }else{
                            myRef1 = database.getReference("chat").child(user_id).child("chat").child(chat_selected_user_id).child("chat_content").child(String.valueOf(get_time_stamp()));

                        }
                        myRef1.setValue(listModel);
                        if (notification_flag != null && !notification_flag.equalsIgnoreCase("") && notification_flag.equalsIgnoreCase("merchant")) {
                            // A merchant reply goes to the client's push code from the arguments,
                            // with the store name as its title.
                            sendNotification(et_message.getText().toString(),store_name, client_gcm,notification_code);
                        }else{
                        sendNotification(et_message.getText().toString(),store_name,chat_selected_user_gcm,notification_code);
                        }
                        et_message.setText("");

                    } else if ((flagCM != null && !flagCM.equalsIgnoreCase("") && flagCM.equalsIgnoreCase("chatbundleadmin")) || (notification_flag != null && !notification_flag.equalsIgnoreCase("") && notification_flag.equalsIgnoreCase("merchant"))) {
                        notification_code = "1";
                        ChatListModel listModel = new ChatListModel("" + et_message.getText().toString(), "3", false, getTimeStamp());
                        // Uses the same store_id/client pair as the admin listener, so the admin's
                        // own message also comes back through onChildAdded.
                        if (n_client_id != null && !n_client_id.equalsIgnoreCase("")) {
                            myRef1 = database.getReference("chat").child(store_id).child("chat").child(n_client_id).child("chat_content").child(String.valueOf(get_time_stamp()));
                        }else{
                            myRef1 = database.getReference("chat").child(store_id).child("chat").child(chat_selected_user_id).child("chat_content").child(String.valueOf(get_time_stamp()));
                        }
                        myRef1.setValue(listModel);
                        if (notification_flag != null && !notification_flag.equalsIgnoreCase("") && notification_flag.equalsIgnoreCase("merchant")) {
                            sendNotification(et_message.getText().toString(), store_name, client_gcm, notification_code);
                        }else{
                        // Without a notification, the client is notified under the title "<store
                        // name> Support Team". If a store push code was passed in, the store is
                        // also notified with code 2 and the selected client's name in the title.
                        // The field is set to 1 again on the next admin send.
                        sendNotification(et_message.getText().toString(),store_name+" Support Team",chat_selected_user_gcm,notification_code);
                        if (store_gcm != null && !store_gcm.equalsIgnoreCase("")){
                            notification_code = "2";
                            sendNotification(et_message.getText().toString(),chat_selected_user_name+" Support Team",store_gcm,notification_code);
                        }
                        }
                        et_message.setText("");
                    }

                }
            }
        });

    }


    @Override
    public void onDestroyView() {

        // Detaches before the view is destroyed so the callback stops touching the adapter and
        // RecyclerView of a dead view.
        if(childEventListener != null && myRef != null){
            myRef.removeEventListener(childEventListener);
        }
        if(childEventListener != null && myRef1 != null){
            myRef1.removeEventListener(childEventListener);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // One request queue serves the screen; its threads stop with it.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * Milliseconds since the epoch, the message key, so two sends within one second keep their own keys.
     */
    public long get_time_stamp() {
        return System.currentTimeMillis();
    }

    /**
     * Formats the device's current local time as "yyyy-MM-dd HH:mm:ss". This string is stored as
     * the message "time".
     */
    public static String getTimeStamp() {
        // Creates a new formatter on each call, since a SimpleDateFormat instance isn't
        // thread-safe. It uses the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(new Date());
    }

    /**
     * Posts with no parameters and hands the body to showJSONforStores. Errors are ignored, so a
     * failed request leaves the store arrays null.
     */
    public void get_stores() {
        StringRequest request = new StringRequest(Request.Method.POST, ConstValue.JSON_STORES,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        showJSONforStores(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {

        };

        // The screen's one request queue is made on first use. The request runs asynchronously, so the
        // arrays are empty until the response arrives.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        requestQueue.add(request);
    }

    /**
     * Fills the three store arrays by index. For example, data [{store_name:"A", merchant_id:"5",
     * gcm_code:"x"}] gives stores[0] "A", merchant_id_ary[0] "5" and gcm_code[0] "x". A row
     * missing a key throws; the arrays are already allocated, so the later entries stay null.
     */
    private void showJSONforStores(String response_post) {

        try {
            JSONObject jsonObject = new JSONObject(response_post);
            users = jsonObject.getJSONArray(JSON_ARRAY);
            stores = new String[users.length()];
            merchant_id_ary = new String[users.length()];
            gcm_code = new String[users.length()];
            for (int i = 0; i < users.length(); i++) {
                JSONObject jo = users.getJSONObject(i);
                stores[i] = jo.getString(KEY_STORE_NAME);
                merchant_id_ary[i] = jo.getString(MERCHANT_ID);
                gcm_code[i] = jo.getString(GCM);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Posts a push notification request. Volley calls getParams when it sends the request, so
     * fields such as user_code, store_name and gcmcode are read at that moment, while message,
     * title, push code and notification code are fixed at call time.
     */
    private void sendNotification(final String message, final String title,final String gcm_code,final String notification_code) {

        StringRequest request = new StringRequest(Request.Method.POST, ConstValue.JSON_SEND_CHAT_NOTIFICATION,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response_post) {
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                // Beyond the four common fields, user_code "1" adds the sender's client id, name
                // and own push code; "2" adds the sender's store id. Any other code is sent as
                // "admin" with the selected client's id and push code.
                Map<String, String> params = new HashMap<String, String>();
                params.put(KEY_MESSAGE, message);
                params.put(KEY_TITLE, title);
                params.put(KEY_GCM_CODE, gcm_code);
                params.put(KEY_NOTIFICATION_CODE, notification_code);

                if(user_code != null && !user_code.equalsIgnoreCase("") && user_code.equalsIgnoreCase("1")){
                    params.put(KEY_CLIENT_ID, noti_client_id);
                    params.put(KEY_STORE_NAME, store_name);
                    params.put(KEY_CLIENT_NAME, user_namec);
                    // gcmcode stays null until the get_gcm_code response has been handled, so an
                    // early send passes "" instead.
                    params.put(KEY_CLIENT_GCM_CODE, gcmcode == null ? "" : gcmcode);
                }else if(user_code != null && !user_code.equalsIgnoreCase("") && user_code.equalsIgnoreCase("2")){
                    params.put(KEY_STORE_ID, noti_store_id);
                    params.put(KEY_STORE_NAME, store_name);
                    params.put(KEY_CLIENT_NAME, user_namec);

                }else {
                    params.put(KEY_STORE_ID, store_id);
                    params.put(KEY_STORE_NAME, store_name);
                    params.put(KEY_CLIENT_NAME, user_namec);
                    params.put(KEY_CLIENT_ID, chat_selected_user_id);
                    params.put(KEY_CLIENT_GCM_CODE, chat_selected_user_gcm);
                    params.put(KEY_FLAG, "admin");
                }
                return params;
            }
        };

        // Shares the screen's single queue with the other requests, creating it if this is the
        // first request.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        requestQueue.add(request);
    }

    //********************************************Get GCM Code*********************************

    public void get_gcm_code() {
        // Posts the signed-in user's id and user code; the response goes to showJSONforGCM.
        // Failures are ignored, so gcmcode stays null.
        StringRequest request = new StringRequest(Request.Method.POST, ConstValue.JSON_GET_GCM_CODE,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response_post) {
                        showJSONforGCM(response_post);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put(KEY_USER_ID, user_id);
                params.put(KEY_USER_CODE, user_code);
                return params;
            }
        };

        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        requestQueue.add(request);

    }

    /**
     * Expects at least one entry in "data", and only the first gcm code is used. An empty array is
     * caught like a malformed response, and no chat_list entry is written.
     */
    private void showJSONforGCM(String response_post) {
        try {
            JSONObject jsonObject = new JSONObject(response_post);
            gcm = jsonObject.getJSONArray(JSON_ARRAY);
            gcm_code_by_id = new String[gcm.length()];
            for (int i = 0; i < gcm.length(); i++) {
                JSONObject jo = gcm.getJSONObject(i);
                gcm_code_by_id[i] = jo.getString(KEY_GCM_CODE);
            }

            gcmcode = gcm_code_by_id[0];
            FirebaseDatabase database = FirebaseDatabase.getInstance();
            if (notification_flag != null && !notification_flag.equalsIgnoreCase("") && notification_flag.equalsIgnoreCase("client")) {
                // Picks the store and client ids the same way init() does on its first call. It
                // then writes this client's name, id, push code and user code under
                // chat_list/{store}/{client}, replacing any earlier entry there.
                myRef1 = database.getReference("chat_list").child(n_merchant_id).child(n_user_id);
            }else{
                myRef1 = database.getReference("chat_list").child(merchant_id).child(user_id);
            }
            ChatListData listData = new ChatListData(user_namec, user_id,gcmcode, user_code);
            myRef1.setValue(listData);
        } catch (JSONException | ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }

    }

}
