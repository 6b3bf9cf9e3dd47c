/*
 * Shows a chat thread between a client and a store, or an admin acting for a store, stored in
 * Firebase Realtime Database, and posts push-notification requests through Volley. onCreateView
 * reads the fragment arguments and shared preferences to settle the role. init() then picks the
 * path chat/<store>/chat/<client>/chat_content, attaches a ChildEventListener that appends each
 * message to the shared messages list shown by ChatListAdapter, and wires the send button to write
 * a node keyed by the current millisecond time. In the client role, get_stores() fills a store
 * spinner; each selection rewrites merchant_id and store_name and calls init() again, and
 * get_gcm_code() records the user under chat_list. All requests share one RequestQueue, which is
 * stopped in onDestroy.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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
 * The role comes from two argument strings: flag ("chatbundleclient", "chatbundlemerchant" or
 * "chatbundleadmin") and, when opened from a notification, notification_flag ("client" or
 * "merchant"). The same tests recur in onCreateView, init(), both listeners, the send handler,
 * showJSONforStores and showJSONforGCM, so a new role has to be added in each of them.
 */
public class OrderonChatFragment extends Fragment {

    // Database
    DatabaseReference myRef;
    /**
     * Holds the last node written, which is either a message under the thread or the chat_list
     * entry written by showJSONforGCM; both share this field.
     */
    DatabaseReference myRef1;
    RecyclerView char_recycler_view;
    ChatListAdapter chatListAdapter;
    /**
     * storeSpinner lists the stores returned by the server. storeSpinner2 lists products from the
     * strArr argument, and strArrid holds the matching ids at the same indexes.
     */
    Spinner storeSpinner, storeSpinner2;

    String defaultmsg;
    String TAG = "Logfile";

    /**
     * The same list object is passed to each new ChatListAdapter, so init() clears it in place
     * rather than replacing it.
     */
    List<ChatListModel> messages = new ArrayList<>();
    /**
     * These are parallel arrays. stores, merchant_id_ary and gcm_code share indexes, one server
     * row each, and strArr and strArrid do the same for products.
     */
    public String[] stores, merchant_id_ary, gcm_code, gcm_code_by_id, strArr, strArrid;
    TextView tv_welcome;
    EditText et_message;
    ImageView iv_send;
    String mmerchant_id = "";
    /**
     * Push code of the selected store, used as the target of a client's notification. It stays
     * empty until a store selection is reported.
     */
    String ggcm_code = "";
    String uName = "";
    String store, productid = "", product;
    private JSONArray users = null;
    private JSONArray gcm = null;

    // JSON Node Names
    public static final String JSON_ARRAY = "data";
    /**
     * Parameter names posted to the notification and push-code endpoints.
     */
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_USER_CODE = "user_code";
    public static final String KEY_GCM_CODE = "gcm_code";
    public static final String KEY_CLIENT_ID = "client_id";
    public static final String KEY_CLIENT_GCM_CODE = "client_gcm";
    public static final String KEY_STORE_ID = "store_id";
    public static final String KEY_NOTIFICATION_CODE = "notification_code";
    public static final String KEY_STORE_NAME = "store_name";
    public static final String KEY_CLIENT_NAME = "client_name";
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_FLAG = "flag";

    public String gcmcode;
    String flag, user_name, user_id, store_id, flagCM, store_name, chat_selected_user_id, chat_selected_user_gcm, chat_selected_user_name, chat_selected_user_code,
            user_namec, user_code, noti_store_id, noti_client_id, store_gcm, client_gcm, client_name;
    String merchant_id;
    public static final String GCM = "gcm_code";
    public static final String STORE_NAME = "store_name";
    public static final String KEY_PRODUCT_ID = "productid";
    /**
     * True only until the first init() in the notification client role. That call reads the thread
     * named by the notification ids; later calls, made after a store is selected, use merchant_id
     * and user_id.
     */
    boolean use_notification_ids = true;

    public static final String MERCHANT_ID = "merchant_id";
    public SharedPreferences settings;
    /**
     * Key of the last message added to the list. onChildAdded skips a message whose key equals
     * it.
     */
    String time_stamp = "";
    String product_position, notification_code, notification_flag;

    // User Related
    String n_client_id, n_merchant_id, n_user_id;

    /**
     * Listener currently attached to myRef. init() detaches it before attaching a new one, so one
     * thread is not delivered to the list twice.
     */
    ChildEventListener childEventListener;
    /**
     * Created by whichever request method runs first and reused by the others.
     */
    RequestQueue requestQueue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_orderon_chat, container, false);

        // getArguments() has to be non-null, because every role reads its ids from the bundle.
        notification_flag = getArguments().getString("notification_flag");

        // Volley delivers the response on the main thread, which is busy running this method. The
        // spinners are therefore found before showJSONforStores can use them.
        get_stores();

        et_message = (EditText) view.findViewById(R.id.et_message);
        tv_welcome = (TextView) view.findViewById(R.id.tv_welcome);
        char_recycler_view = (RecyclerView) view.findViewById(R.id.char_recycler_view);

        flagCM = getArguments().getString("flag");

        // User Related
        n_client_id = getArguments().getString("client_id");

        store_name = getArguments().getString("store_name");
        store_gcm = getArguments().getString("store_gcm");

        settings = getActivity().getSharedPreferences(ConstValue.MAIN_PREF, Context.MODE_PRIVATE);
        user_namec = settings.getString("user_name", "");
        // The same stored user id fills both fields, and sendNotification posts it as either the
        // store id or the client id depending on user_code.
        noti_store_id = settings.getString("userid", "");
        noti_client_id = settings.getString("userid", "");

        client_name = getArguments().getString("client_name");
        client_gcm = getArguments().getString("client_gcm");

        // In the client role the adapter is given the signed-in user's own name; otherwise it gets
        // the selected chat partner's name.
        if (flagCM != null && !flagCM.equalsIgnoreCase("") && flagCM.equalsIgnoreCase("chatbundleclient")) {
            uName = settings.getString("user_name", "");
        } else {
            uName = getArguments().getString("chat_selected_user_name");
        }

        if (notification_flag != null && !notification_flag.equalsIgnoreCase("")) {
            if (notification_flag.equalsIgnoreCase("merchant")) {
                // A merchant opened from a notification shows the client name carried in that
                // notification.
                uName = client_name;
            }
        }

        // user_code decides which ids sendNotification posts ("1", "2" or any other value).
        user_code = settings.getString("user_code", "");
        if (notification_flag != null && !notification_flag.equalsIgnoreCase("")) {
            if (notification_flag.equalsIgnoreCase("client")) {
                // A client opened from a notification reads the thread under the notification's
                // store id and the signed-in user's id.
                n_merchant_id = getArguments().getString("noti_store_id");
                n_user_id = settings.getString("userid", "");
            }
        }

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        // Stacking from the end keeps the newest messages at the bottom of the visible list.
        linearLayoutManager.setStackFromEnd(true);
        char_recycler_view.setLayoutManager(linearLayoutManager);

        iv_send = (ImageView) view.findViewById(R.id.iv_send);
        // This captures the box text at creation only; the send handler reads the box again when
        // it runs.
        message = et_message.getText().toString();
        user_name = getArguments().getString("user_name");
        user_id = getArguments().getString("user_id");
        storeSpinner = (Spinner) view.findViewById(R.id.storeSpinner);
        storeSpinner2 = (Spinner) view.findViewById(R.id.storeSpinner2);

        if ((flagCM != null && !flagCM.equalsIgnoreCase("") && flagCM.equalsIgnoreCase("chatbundleclient"))
                || (notification_flag != null && !notification_flag.equalsIgnoreCase("") && notification_flag.equalsIgnoreCase("client"))) {
            merchant_id = getArguments().getString("merchant_id");

            // Both product arrays have to be present in the arguments for the client role.
            // strArrid[i] is the id of the product named strArr[i].
            strArr = new String[getArguments().getStringArray("strArr").length];
            strArrid = new String[getArguments().getStringArray("strArrid").length];

            strArr = getArguments().getStringArray("strArr");
            strArrid = getArguments().getStringArray("strArrid");
        } else {
            // The merchant and admin roles get the chosen client's id, name, role code and push
            // code here instead.
            chat_selected_user_id = getArguments().getString("chat_selected_user_id");
            chat_selected_user_name = getArguments().getString("chat_selected_user_name");
            chat_selected_user_code = getArguments().getString("chat_selected_user_code");
            chat_selected_user_gcm = getArguments().getString("chat_selected_user_gcm");
        }

        // init() uses char_recycler_view, both spinners and tv_welcome, so it runs only after they
        // are found above.
        init();

        return view;
    }

    /**
     * Rebuilds the thread view: it detaches the old listener, resets the list and the duplicate
     * check, then attaches a listener at the path for the current role. It runs once from
     * onCreateView and again on every reported store selection, and each run installs a new click
     * listener on the send button.
     */
    public void init() {

        if (childEventListener != null) {
            // myRef still points at the previous thread at this point, so the listener is removed
            // from the path it was attached to.
            myRef.removeEventListener(childEventListener);
        }

        chatListAdapter = new ChatListAdapter(getActivity(), messages, store_name, uName);
        char_recycler_view.setAdapter(chatListAdapter);

        // Clearing before attaching stops the replay of the new thread's existing children from
        // piling onto the old messages. time_stamp is reset as well, so the first message of the
        // new thread is not dropped as a repeat.
        messages.clear();
        time_stamp = "";
        chatListAdapter.notifyDataSetChanged();


        final FirebaseDatabase database = FirebaseDatabase.getInstance();


        if ((flagCM != null && !flagCM.equalsIgnoreCase("") && flagCM.equalsIgnoreCase("chatbundleclient"))
                || (notification_flag != null && !notification_flag.equalsIgnoreCase("") && notification_flag.equalsIgnoreCase("client"))) {
            // A product selection records the product name and the id found at the same index in
            // strArrid.
            storeSpinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    product = parent.getItemAtPosition(position).toString();
                    productid = strArrid[storeSpinner2.getSelectedItemPosition()];

                    product_position = String.valueOf(position);

                    Log.d("PRODUCT", productid + "-" + product);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            /* Get GCM Code */
            get_gcm_code();

            // Example: a client opened from a notification first reads
            // chat/<noti_store_id>/chat/<userid>/chat_content. When a store selection later calls
            // init() again, use_notification_ids is already false, so the path uses merchant_id
            // from the selected store.
            if (notification_flag != null && !notification_flag.equalsIgnoreCase("") && notification_flag.equalsIgnoreCase("client")) {
                if (use_notification_ids) {
                    use_notification_ids = false;
                    myRef = database.getReference("chat").child(n_merchant_id).child("chat").child(n_user_id).child("chat_content");
                } else {
                    // user_id here comes from the fragment arguments and names the client node.
                    myRef = database.getReference("chat").child(merchant_id).child("chat").child(user_id).child("chat_content");
                }
            } else {
                myRef = database.getReference("chat").child(merchant_id).child("chat").child(user_id).child("chat_content");
            }

            // Read
            childEventListener = new ChildEventListener() {
                @Override
                public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
                    Log.d(TAG, "onChildAdded:" + dataSnapshot.getValue());

                    // isRead counts as true when the child is missing; only the exact string
                    // "false" marks a message unread.
                    Boolean bol_read = true;
                    if (dataSnapshot.child("isRead").getValue() != null) {
                        if (dataSnapshot.child("isRead").getValue().toString().compareTo("false") == 0) {
                            bol_read = false;
                        }
                    }

                    // Drops a message whose key equals the one added just before it.
                    if (!time_stamp.equalsIgnoreCase(dataSnapshot.getKey())) {
                        time_stamp = dataSnapshot.getKey();

                        // A missing child becomes the string "null" through the concatenation, so
                        // a message with no time shows "null".
                        messages.add(new ChatListModel("" + dataSnapshot.child("message").getValue(),
                                "" + dataSnapshot.child("type").getValue(),
                                bol_read, "" + dataSnapshot.child("time").getValue())
                        );

                        chatListAdapter.notifyDataSetChanged();
                        // Scrolling to messages.size() moves to the end of the list, just after the
                        // newest item.
                        char_recycler_view.smoothScrollToPosition(messages.size());
                    }

                }

                @Override
                public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
                    // Edits to an existing message are only logged; the list keeps the version it
                    // received first.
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

            // The listener is first called for every existing child, then for each one written
            // afterwards, including this device's own sends.
            myRef.addChildEventListener(childEventListener);
        } else {
            // Merchant and admin get the client from the arguments, so the store and product
            // spinners are hidden.
            storeSpinner.setVisibility(View.GONE);
            storeSpinner2.setVisibility(View.GONE);

            // A client id from a notification takes precedence over the selected chat user id.
            if ((flagCM != null && !flagCM.equalsIgnoreCase("") && flagCM.equalsIgnoreCase("chatbundlemerchant")) ||
                    (notification_flag != null && !notification_flag.equalsIgnoreCase("") && notification_flag.equalsIgnoreCase("merchant"))) {

                if (n_client_id != null && !n_client_id.equalsIgnoreCase("")) {
                    // The merchant's own user_id is the store node of the thread.
                    myRef = database.getReference("chat").child(user_id).child("chat").child(n_client_id).child("chat_content");
                } else {
                    myRef = database.getReference("chat").child(user_id).child("chat").child(chat_selected_user_id).child("chat_content");
                }
                tv_welcome.setText(getString(R.string.chat_welcome_message) + " " + store_name + " " + getString(R.string.select_me));
            } else if ((flagCM != null && !flagCM.equalsIgnoreCase("") && flagCM.equalsIgnoreCase("chatbundleadmin")) ||
                    (notification_flag != null && !notification_flag.equalsIgnoreCase("") && notification_flag.equalsIgnoreCase("merchant"))) {
                // The admin path reads store_id from the arguments. The admin then reads and writes
                // under that store's node rather than its own.
                store_name = getArguments().getString("store_name");
                store_id = getArguments().getString("store_id");

                if (n_client_id != null && !n_client_id.equalsIgnoreCase("")) {
                    // The store_id passed to the admin is the store node, so the thread is the
                    // same one that store and client read.
                    myRef = database.getReference("chat").child(store_id).child("chat").child(n_client_id).child("chat_content");
                } else {
                    myRef = database.getReference("chat").child(store_id).child("chat").child(chat_selected_user_id).child("chat_content");
                }
                tv_welcome.setText(getString(R.string.chat_welcome_message) + " " + store_name + " " + getString(R.string.select_me));
            }

            // Read
            childEventListener = new ChildEventListener() {
                @Override
                public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
                    Log.d(TAG, "onChildAdded:" + dataSnapshot.getValue());
                    Boolean bol_read = true;
                    if (dataSnapshot.child("isRead").getValue().toString().compareTo("false") == 0) {
                        bol_read = false;
                    }

                    // Both role branches append in the same way. A child that matches neither role
                    // is not added, but the list is still refreshed below.
                    if ((flagCM != null && !flagCM.equalsIgnoreCase("") && flagCM.equalsIgnoreCase("chatbundlemerchant")) ||
                            (notification_flag != null && !notification_flag.equalsIgnoreCase("") && notification_flag.equalsIgnoreCase("merchant"))) {
                        if (!time_stamp.equalsIgnoreCase(dataSnapshot.getKey())) {
                            time_stamp = dataSnapshot.getKey();

                            messages.add(new ChatListModel("" + dataSnapshot.child("message").getValue(),
                                    "" + dataSnapshot.child("type").getValue(), bol_read,
                                    "" + dataSnapshot.child("time").getValue()));

                            chatListAdapter.notifyDataSetChanged();
                            char_recycler_view.smoothScrollToPosition(messages.size());
                        }
                    } else if ((flagCM != null && !flagCM.equalsIgnoreCase("") && flagCM.equalsIgnoreCase("chatbundleadmin")) ||
                            (notification_flag != null && !notification_flag.equalsIgnoreCase("") && notification_flag.equalsIgnoreCase("merchant"))) {
                        if (!time_stamp.equalsIgnoreCase(dataSnapshot.getKey())) {
                            time_stamp = dataSnapshot.getKey();

                            messages.add(new ChatListModel("" + dataSnapshot.child("message").getValue(),
                                    "" + dataSnapshot.child("type").getValue(), bol_read,
                                    "" + dataSnapshot.child("time").getValue()));

                            chatListAdapter.notifyDataSetChanged();
                            char_recycler_view.smoothScrollToPosition(messages.size());
                        }
                    }

                    // This runs for every added child, including a skipped repeat, so the view is
                    // refreshed and scrolled each time.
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



        // The listener set by the latest init() replaces the earlier one, so sends follow the ids
        // current after that call.
        iv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty box sends nothing; text made only of spaces still counts as a message.
                if (et_message.getText().toString().length() > 0) {
                    // Write
                    if ((flagCM != null && !flagCM.equalsIgnoreCase("") && flagCM.equalsIgnoreCase("chatbundleclient")) ||
                            (notification_flag != null && !notification_flag.equalsIgnoreCase("") && notification_flag.equalsIgnoreCase("client"))) {
                        // notification_code follows the recipient: "2" goes to a store's push code
                        // and "1" to a client's, as the branches below set it.
                        notification_code = "2";

                        // Type "1" marks a client message; the merchant and admin branches use "2"
                        // and "3", and ChatListAdapter receives the type through the model.
                        ChatListModel chatListModel = new ChatListModel("" + et_message.getText().toString(), "1",
                                false, getTimeStamp());

                        // Messages are keyed by Unix milliseconds, so each send gets its own node,
                        // below the thread that init() reads (a notification names the first one).
                        myRef1 = myRef.child(String.valueOf(get_time_stamp()));
                        myRef1.setValue(chatListModel);

                        // ggcm_code is the selected store's push code, and user_name from the
                        // arguments is the title. The message is read from the box before it is
                        // cleared below.
                        sendNotification(et_message.getText().toString(), user_name, ggcm_code, notification_code);

                        et_message.setText("");
                    } else if ((flagCM != null && !flagCM.equalsIgnoreCase("") && flagCM.equalsIgnoreCase("chatbundlemerchant")) ||
                            (notification_flag != null && !notification_flag.equalsIgnoreCase("") && notification_flag.equalsIgnoreCase("merchant"))) {
                        notification_code = "1";

                        ChatListModel chatListModel = new ChatListModel("" + et_message.getText().toString(), "2",
                                false, getTimeStamp());

                        if (notification_flag != null && !notification_flag.equalsIgnoreCase("") && notification_flag.equalsIgnoreCase("merchant")) {
                            // The path is rebuilt from ids rather than taken from myRef. With
                            // notification_flag "merchant" the client comes from the
                            // notification's client_id.
                            myRef1 = database.getReference("chat").child(user_id).child("chat").child(n_client_id).child("chat_content")
                                    .child(String.valueOf(get_time_stamp()));
                        } else {
                            myRef1 = database.getReference("chat").child(user_id).child("chat").child(chat_selected_user_id).child("chat_content")
                                    .child(String.valueOf(get_time_stamp()));
                        }

                        myRef1.setValue(chatListModel);

                        if (notification_flag != null && !notification_flag.equalsIgnoreCase("") && notification_flag.equalsIgnoreCase("merchant")) {
                            // The client sees the store name as the notification title.
                            sendNotification(et_message.getText().toString(), store_name, client_gcm, notification_code);
                        } else {
                            sendNotification(et_message.getText().toString(), store_name, chat_selected_user_gcm, notification_code);
                        }

                        et_message.setText("");
                    } else if ((flagCM != null && !flagCM.equalsIgnoreCase("") && flagCM.equalsIgnoreCase("chatbundleadmin")) ||
                            (notification_flag != null && !notification_flag.equalsIgnoreCase("") && notification_flag.equalsIgnoreCase("merchant"))) {
                        notification_code = "1";

                        ChatListModel chatListModel = new ChatListModel("" + et_message.getText().toString(), "3",
                                false, getTimeStamp());

                        if (n_client_id != null && !n_client_id.equalsIgnoreCase("")) {
                            myRef1 = database.getReference("chat").child(store_id).child("chat").child(n_client_id).child("chat_content")
                                    .child(String.valueOf(get_time_stamp()));
                        } else {
                            myRef1 = database.getReference("chat").child(store_id).child("chat").child(chat_selected_user_id).child("chat_content")
                                    .child(String.valueOf(get_time_stamp()));
                        }

                        myRef1.setValue(chatListModel);

                        if (notification_flag != null && !notification_flag.equalsIgnoreCase("") && notification_flag.equalsIgnoreCase("merchant")) {
                            sendNotification(et_message.getText().toString(), store_name, client_gcm, notification_code);
                        } else {
                            // The admin notifies the client under the store name with a suffix.
                            // When a store push code was passed, the admin also notifies that
                            // store under the client's name, using code "2".
                            sendNotification(et_message.getText().toString(), store_name + " Support Team", chat_selected_user_gcm, notification_code);
                            if (store_gcm != null && !store_gcm.equalsIgnoreCase("")) {
                                notification_code = "2";
                                sendNotification(et_message.getText().toString(), chat_selected_user_name + " Support Team", store_gcm, notification_code);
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
        // Detaching here stops further children from reaching this fragment's list and views after
        // its view is gone.
        if (childEventListener != null && myRef != null) {
            myRef.removeEventListener(childEventListener);
        }

        if (childEventListener != null && myRef1 != null) {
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

    /*
    **  Get Time Stamp
    */
    public long get_time_stamp() {
        // Milliseconds since the epoch, used as the message key, so two messages sent within
        // one second keep their own keys.
        long unixTime = System.currentTimeMillis();

        return unixTime;
    }

    /**
     * Static, so it needs no fragment state; each call builds its own formatter.
     */
    public static String getTimeStamp() {
        // Local time zone and default locale, with no milliseconds. This string is the "time"
        // field shown with the message.
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String format = s.format(new Date());
        return format;
    }

    /*
    **  Merchants
    */
    public void get_stores() {
        // Posts with no parameters and expects {"data":[{store_name, merchant_id, gcm_code},
        // ...]}. Errors are ignored, so the store spinner then gets no adapter.
        StringRequest request = new StringRequest(Request.Method.POST, ConstValue.JSON_STORES,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!isAdded()) return; // the screen was left before the answer came
                        showJSONforStores(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {
        };

        // The first request method to run creates the queue, and the other two reuse it.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        requestQueue.add(request);
    }

    /**
     * A row missing any of the three keys throws JSONException, which is caught below, so no
     * spinner is filled and no listener is attached.
     */
    private void showJSONforStores(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            users = jsonObject.getJSONArray(JSON_ARRAY);

            stores = new String[users.length()];
            merchant_id_ary = new String[users.length()];
            gcm_code = new String[users.length()];

            for (int i = 0; i < users.length(); i++) {
                JSONObject jo = users.getJSONObject(i);
                stores[i] = jo.getString(STORE_NAME);
                merchant_id_ary[i] = jo.getString(MERCHANT_ID);
                gcm_code[i] = jo.getString(GCM);
            }

            // strArr is set only in the client role, so the merchant and admin roles never fill or
            // listen to these spinners.
            if ((stores != null) && (strArr != null)) {
                storeSpinner.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, stores));
                storeSpinner2.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, strArr));

                if (notification_flag != null && !notification_flag.equalsIgnoreCase("") && notification_flag.equalsIgnoreCase("client")) {
                    store_id = getArguments().getString("noti_store_id");

                    // If several rows share the store id, the last one is selected; with no match,
                    // the spinner keeps its current item.
                    for (int i = 0; i < stores.length; i++) {
                        if (merchant_id_ary[i].equalsIgnoreCase(store_id)) {
                            storeSpinner.setSelection(i);
                        }
                    }
                } else {
                    // Example: a "position" argument of "3" selects the store at index 2, while
                    // product_position is used as given.
                    storeSpinner.setSelection(Integer.parseInt(getArguments().getString("position", "0")) - 1);
                    storeSpinner2.setSelection(Integer.parseInt(getArguments().getString("product_position", "0")));
                }


                // Each reported selection makes the chosen store current and rebuilds the thread
                // through init().
                storeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        store = parent.getItemAtPosition(position).toString();

                        // getSelectedItemPosition() equals position here, so all three arrays are
                        // read at the selected row.
                        mmerchant_id = merchant_id_ary[storeSpinner.getSelectedItemPosition()];
                        ggcm_code = gcm_code[storeSpinner.getSelectedItemPosition()];

                        // init() uses merchant_id for the thread path, and get_gcm_code's
                        // chat_list entry uses it too. store_name feeds the adapter title and the
                        // notifications.
                        merchant_id = merchant_id_ary[storeSpinner.getSelectedItemPosition()];

                        store_name = store;

                        tv_welcome.setText(getString(R.string.chat_welcome_message) + " " + store + " " + getString(R.string.select_me));

                        init();

                        Log.d("MERCHANT", mmerchant_id + "-" + store);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    String message;
    /**
     * The response and any error are ignored. Volley calls getParams when it sends the request, so
     * the ids read there are the values current at that moment. message, title, code and target
     * come from the final arguments.
     */
    private void sendNotification(final String message, final String title, final String gcm_code, final String notification_code) {
        StringRequest request = new StringRequest(Request.Method.POST, ConstValue.JSON_SEND_CHAT_NOTIFICATION,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                params.put(KEY_MESSAGE, message);
                params.put(KEY_TITLE, title);
                params.put(KEY_GCM_CODE, gcm_code);
                params.put(KEY_NOTIFICATION_CODE, notification_code);

                // user_code "1" posts the client's ids and own push code, which is empty if
                // get_gcm_code has not answered yet. "2" posts the store id. Any other code is
                // sent as admin, with the selected client's details and flag "admin".
                if (user_code != null && !user_code.equalsIgnoreCase("") && user_code.equalsIgnoreCase("1")) {
                    params.put(KEY_CLIENT_ID, noti_client_id);
                    params.put(KEY_STORE_NAME, store_name);
                    params.put(KEY_CLIENT_NAME, user_namec);
                    params.put(KEY_CLIENT_GCM_CODE, gcmcode == null ? "" : gcmcode);
                } else if (user_code != null && !user_code.equalsIgnoreCase("") && user_code.equalsIgnoreCase("2")) {
                    params.put(KEY_STORE_ID, noti_store_id);
                    params.put(KEY_STORE_NAME, store_name);
                    params.put(KEY_CLIENT_NAME, user_namec);
                } else {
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

        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        requestQueue.add(request);
    }

    /* Get GCM Code by ID */
    public void get_gcm_code() {
        // Posts the user's id and role code. It is called on every init() in the client role, and
        // the answer goes to showJSONforGCM.
        StringRequest request = new StringRequest(Request.Method.POST, ConstValue.JSON_GET_GCM_CODE,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        showJSONforGCM(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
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
     * Takes the first push code in "data" as this user's own. It then writes the user's name, id,
     * push code and role code to chat_list/<store>/<user>.
     */
    private void showJSONforGCM(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            gcm = jsonObject.getJSONArray(JSON_ARRAY);

            gcm_code_by_id = new String[gcm.length()];

            for (int i = 0; i < gcm.length(); i++) {
                JSONObject jo = gcm.getJSONObject(i);
                gcm_code_by_id[i] = jo.getString(GCM);
            }

            // An empty "data" array throws ArrayIndexOutOfBoundsException here, caught below like
            // a malformed response.
            gcmcode = gcm_code_by_id[0];

            /* Push Content to the DB */
            FirebaseDatabase database = FirebaseDatabase.getInstance();

            // In the notification client role the entry always uses the notification ids, even
            // after a store is chosen; otherwise it uses the selected merchant_id.
            if (notification_flag != null && !notification_flag.equalsIgnoreCase("") && notification_flag.equalsIgnoreCase("client")) {
                myRef1 = database.getReference("chat_list").child(n_merchant_id).child(n_user_id);
            } else {
                myRef1 = database.getReference("chat_list").child(merchant_id).child(user_id);
            }

            ChatListData chatListData = new ChatListData(user_name, user_id, gcmcode, user_code);
            // setValue replaces the whole entry on each call, so it holds the latest push code.
            myRef1.setValue(chatListData);

        } catch (JSONException | ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
