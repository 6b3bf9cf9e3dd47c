/*
 * Runs a chat between the stored user and an admin. onCreateView reads user and store values from
 * shared preferences, wires a RecyclerView to the messages list and calls get_admin. Its response
 * picks the first admin's id and gcm code and calls init. init attaches a child listener under
 * chat/<user_id>/chat/<admin_id>/chat_content that appends each message to the list. It also sets
 * the send handler, which writes a new child under that path and posts a notification request.
 * onDestroyView detaches the listener and clears the list, and onDestroy stops the shared Volley
 * queue.
 */
package fragments;

import Config.ConstValue;

import adapters.ChatListAdapter;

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
import com.google.firebase.database.ValueEventListener;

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

public class ChatWithAdmin extends Fragment {

    public static final String KEY_ADMIN_ID = "id";
    public static final String JSON_ARRAY = "data";
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_STORE_ID = "store_id";
    public static final String KEY_STORE_NAME = "store_name";
    public static final String KEY_STORE_GCM = "store_gcm";

    /**
     * Has the same text as KEY_GCM_CODE: this one parses the admin response, the other names a
     * notification parameter.
     */
    public static final String KEY_ADMIN_GCM_CODE = "gcm_code";
    public static final String KEY_GCM_CODE = "gcm_code";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    /**
     * Parameter key; its value is set to "3" before each send.
     */
    public static final String KEY_NOTIFICATION_CODE = "notification_code";
    public String url;
    public String[] admin;
    public String[] admin_gcm;
    public String[] urls;
    /**
     * admin_id and admin_gcm_id come from the first admin in the response. admin_gcm_noti is set
     * only when the screen opens with notification_flag "merchant".
     */
    public String admin_id,admin_gcm_id,admin_gcm_noti;

    RecyclerView char_recycler_view;
    ChatListAdapter chatListAdapter;
    EditText et_message;
    String defaultmsg;
    String message;

    ValueEventListener valueEventListener;
    DatabaseReference myRef;
    ChildEventListener childEventListener;
    RequestQueue requestQueue;
    TextView tv_welcome;
    public SharedPreferences settings;
    String TAG="Logfile";
    /**
     * Shared with the adapter. Only onChildAdded fills it, and onDestroyView empties it.
     */
    List<ChatListModel> messages =new ArrayList<>();
    /**
     * store_name, store_gcm_id and user_id come from preferences in onCreateView,
     * notification_flag from the arguments, and notification_code is set on each send.
     */
    String store_name,mmerchant_id="0",store,user_name,user_namec,user_id,notification_code,notification_flag,store_gcm_id,flag;
    ImageView iv_send;
    /**
     * Passed to the adapter as is and never changed in this class.
     */
    String uName="";
    String[] mmerchant_id_store;
    Spinner storeSpinner;
    private JSONArray users = null;
    private JSONArray gcm = null;

    @Override
    public View onCreateView(LayoutInflater inflater,final ViewGroup container
            ,Bundle savedInstanceState)
    {
        final View rootView = inflater.inflate(R.layout.fragment_chat_with_admin, container, false);
        // Called before the views are looked up. Volley delivers the answer later on the main
        // thread, after onCreateView has returned, so iv_send and et_message are assigned by then.
        get_admin();

        et_message=(EditText)rootView.findViewById(R.id.et_message);
        tv_welcome=(TextView)rootView.findViewById(R.id.tv_welcome);
        char_recycler_view=(RecyclerView)rootView.findViewById(R.id.char_recycler_view);



        // user_id is read from the "userid" key and becomes a path segment in init.
        settings = getActivity().getSharedPreferences(ConstValue.MAIN_PREF, Context.MODE_PRIVATE);
        store_name = settings.getString("store_name", "");

        store_gcm_id = settings.getString("merchant_gcm", "");
        user_id = settings.getString("userid", "");

        tv_welcome.setText(getString(R.string.chat_welcome_message)+" "+getString(R.string.select_supprt_team)+" "+getString(R.string.select_me));
        // getArguments() must be non-null here, so the fragment has to be created with a Bundle.
        notification_flag=getArguments().getString("notification_flag");
        // The null check comes first, so equalsIgnoreCase is never called on null.
        if(notification_flag!=null && !notification_flag.equalsIgnoreCase("") && notification_flag.equalsIgnoreCase("merchant"))
        {
           admin_gcm_noti=getArguments().getString("admin_gcm");
        }


        // The adapter shares the messages list, so adding to messages and notifying refreshes the view.
        chatListAdapter =new ChatListAdapter(getActivity(),messages,store_name,uName);

        LinearLayoutManager linearLayoutManager= new LinearLayoutManager(getActivity());
        // New rows stack from the bottom, so the latest message sits next to the input.
        linearLayoutManager.setStackFromEnd(true);

        char_recycler_view.setLayoutManager(linearLayoutManager);
        char_recycler_view.setAdapter(chatListAdapter);


        iv_send=(ImageView)rootView.findViewById(R.id.iv_send);
        // Read once, when the field has only just been created; the send handler reads the
        // EditText again.
        message=et_message.getText().toString();



        return rootView;
    }


    @Override
    public void onDestroyView() {
        // myRef may hold a write target by now, so the listener is removed from the path init read.
        if (childEventListener != null) {
            // Rebuilds the path init listened on. childEventListener is non-null only after init
            // ran, and user_id and admin_id have not changed since, so this is the same path.
            FirebaseDatabase.getInstance().getReference("chat").child(user_id).child("chat").child(admin_id).child("chat_content").removeEventListener(childEventListener);
        }
        // The next view's listener lists every message again.
        messages.clear();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // One request queue serves the screen; its threads stop with it.
        if (requestQueue != null) {
            // Stops the queue's cache and network dispatchers.
            requestQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * Its result becomes the key of each sent message.
     */
    public long get_time_stamp()
    {

        // Milliseconds since the epoch, so two sends within one second keep their own keys.
        long tsLong = System.currentTimeMillis();
        return tsLong;
    }

    public static String getTimeStamp()
    {
        // Formats the current time in the device's default time zone. A new formatter is built on
        // each call, so no SimpleDateFormat instance is shared between threads.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentTimeStamp = format.format(new Date());
        return currentTimeStamp;
    }


    /**
     * Posts the message text, the title and the target gcm code, plus the sender's store fields.
     * notification_code must be set before Volley sends the request, because getParams reads the
     * field at that point.
     */
    private void sendNotification(final String message, final String title, final String gcm_code)
    {
        StringRequest request = new StringRequest(Request.Method.POST, ConstValue.JSON_SEND_CHAT_NOTIFICATION,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The response body is only logged.
                        Log.d("response",response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }

        ) {
            // Volley calls this when it encodes the body, so the field values are read then, not
            // when sendNotification is called.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                params.put(KEY_MESSAGE, message);
                params.put(KEY_TITLE, title);
                params.put(KEY_GCM_CODE,gcm_code);
                params.put(KEY_NOTIFICATION_CODE,notification_code);
                // The sender's user id goes under the store_id key.
                params.put(KEY_STORE_ID,user_id);
                params.put(KEY_STORE_NAME,store_name);
                params.put(KEY_STORE_GCM,store_gcm_id);

                return params;
            }

        };

        // The screen's one request queue is made on first use.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        requestQueue.add (request);

    }



    /**
     * POSTs to the admin endpoint through the shared queue; the response decides which admin this
     * chat targets.
     */
    public void get_admin() {
        StringRequest request = new StringRequest(Request.Method.POST, ConstValue.JSON_GET_ADMIN,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!isAdded()) return; // the screen was left before the answer came
                        showJSONforAdmin(response);
                    }
                },
                new Response.ErrorListener() {
                    // Errors are ignored, so init is not called and the send button gets no
                    // handler.
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }

        ) {
        };

        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        requestQueue.add (request);
    }


    /**
     * Expects each data entry to carry both id and gcm_code; a missing gcm_code throws before init
     * runs.
     */
    private void showJSONforAdmin(String json) {
        try
        {
            JSONObject j = new JSONObject(json);
            users = j.getJSONArray(JSON_ARRAY);
            // Example: for data [{"id":"4","gcm_code":"g1"},{"id":"8","gcm_code":"g2"}], admin_id
            // becomes "4" and admin_gcm_id "g1".
            admin = new String[users.length()];
            admin_gcm=new String[users.length()];
            for (int i = 0; i < users.length(); i++) {

                JSONObject jo = users.getJSONObject(i);

                admin[i] = jo.getString(KEY_ADMIN_ID);
                admin_gcm[i] = jo.getString(KEY_ADMIN_GCM_CODE);

            }

            // chat goes to the first admin in the response
            admin_id = admin[0];
            admin_gcm_id=admin_gcm[0];

            init();

        } catch (JSONException | ArrayIndexOutOfBoundsException e) {
            // On failure admin_id stays null and init does not run, so onDestroyView finds no
            // listener to remove.
            e.printStackTrace();
        }
    }
    /**
     * Needs user_id, admin_id and the views from onCreateView. A second call attaches another
     * child listener, while the click handler is replaced.
     */
    public void init()
    {
        FirebaseDatabase database = FirebaseDatabase.getInstance();

        myRef=database.getReference("chat")
                .child(user_id).child("chat").child(admin_id).child("chat_content");
        // Child events fire once for each existing message when attached, in key order, and then
        // once for each new child.
        childEventListener = new ChildEventListener()
        {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s)
            {
                Log.d(TAG, "onChildAdded:" + dataSnapshot.getValue());

                boolean isR=true;
                // isRead is compared as text, so a boolean false and the string "false" both count
                // as unread, and any other value counts as read.
                if(dataSnapshot.child("isRead").getValue().toString().compareTo("false")==0)
                {
                    isR=false;
                }

                // The arguments are message, type, read flag and time. Each is turned into text
                // with "" +, so a missing field reads "null".
                messages.add(new ChatListModel(""+dataSnapshot.child("message").getValue(),""+dataSnapshot.child("type").getValue(),isR
                ,""+dataSnapshot.child("time").getValue()));


                chatListAdapter.notifyDataSetChanged();
                char_recycler_view.smoothScrollToPosition(messages.size());
            }

            // Edits and removals on the server are not shown, so messages only grows while the
            // view lives.
            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot)
            {
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.w(TAG, "postComments:onCancelled", databaseError.toException());
            }
        };
        myRef.addChildEventListener(childEventListener);



        // The handler is set only after the admin is known, so every send has an admin_id.
        iv_send.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {


                // Empty input is ignored; text made only of spaces is still sent.
                if(et_message.getText().toString().length()>0)
                {

                    notification_code="3";
                    // Stored with type "2", unread and the formatted local time. setValue writes
                    // the model's properties as the child's fields.
                    ChatListModel chatListModel=new ChatListModel(""+et_message.getText().toString(),"2",false
                            ,getTimeStamp());

                    // each message is stored under its send time in milliseconds
                    myRef=database.getReference("chat")
                            .child(user_id)
                            .child("chat")
                            .child(admin_id)
                            .child("chat_content")
                            .child(String.valueOf(get_time_stamp()));
                    // This replaces the myRef field, but the child listener stays on the earlier
                    // reference. The message shows in the list only when onChildAdded reports it
                    // back.
                    myRef.setValue(chatListModel);

                    // Sent once the write has been issued, not once it is confirmed. The title is
                    // the store name and the target is the first admin's gcm code.
                    sendNotification(et_message.getText().toString(),store_name,admin_gcm_id);

                    // Cleared last, because the write and the notification above read the text
                    // first.
                    et_message.setText("");
                }





            }
        });
    }
}
