/*
 * Shows a support chat between the signed-in client and the first admin the server returns, with
 * messages kept in the Firebase Realtime Database. onCreateView reads the client's ids from shared
 * preferences and asks the server for admins. showJSONforAdmin picks the first admin and calls
 * init, which starts the GCM code lookup, attaches a listener to that conversation's message path
 * and wires the send button. Each send writes a message under a millisecond key and posts a push
 * request through the same Volley queue. The messages list is shared by the adapter and the
 * listener, and onDestroyView detaches the listener and empties the list.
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
import android.widget.RelativeLayout;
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
import util.ConnectionDetector;

public class ClientAdminChatFragment extends Fragment {
    public static final String KEY_USER_CODE = "user_code";

    /**
     * Keys for the client's own id and GCM code in each push request.
     */
    public static final String KEY_CLIENT_GCM_CODE = "client_gcm";
    public static final String KEY_CLIENT_ID = "client_id";

    public static final String KEY_MESSAGE = "message";
    public static final String KEY_TITLE = "title";
    /**
     * The same "gcm_code" text names the push target in requests and the code field in both lookup
     * responses.
     */
    public static final String KEY_GCM_CODE = "gcm_code";
    public static final String KEY_NOTIFICATION_CODE = "notification_code";
    public static final String KEY_USER_ID = "user_id";

    /**
     * Field names read from each entry of the admin list response.
     */
    public static final String KEY_ADMIN_ID = "id";
    public static final String KEY_ADMIN_GCM_CODE = "gcm_code";
    public static final String STORE_NAME = "store_name";
    public static final String GCM = "gcm_code";
    public static final String JSON_ARRAY = "data";
    public ConnectionDetector cd;
    /**
     * Parallel arrays where index i holds one admin's id and GCM code from the same response
     * entry; only index 0 is used.
     */
    public String[] admin;
    public String[] admin_gcm;
    public String gcmcode;
    /**
     * Every GCM code from the lookup response; gcmcode takes its first entry.
     */
    public String[] gcm_code_by_id;
    String user_name;
    String user_id;
    String admin_id;
    String admin_gcm_id;
    /**
     * notification_flag comes from the fragment arguments; the value "client_admin" makes sends go
     * to admin_gcm_noti instead of the first admin's code.
     */
    String flag,notification_flag;
    /**
     * Points first at the listened path, then at the chat_list node and at each new message; it is
     * not a stable handle to the listener's path.
     */
    DatabaseReference myRef;
    ChildEventListener childEventListener;
    ValueEventListener valueEventListener;
    /**
     * Created by the first request and reused by all three request kinds until onDestroy stops it.
     */
    RequestQueue requestQueue;


    /**
     * Backs the adapter and is filled only by onChildAdded.
     */
    List<ChatListModel> messages = new ArrayList<>();
    RecyclerView char_recycler_view;
    public String url;
    public SharedPreferences settings;
    ImageView iv_send;
    RelativeLayout rl_main, rs_no_internet;
    EditText et_message;
    ChatListAdapter chatListAdapter;
    TextView tv_welcome;
    private JSONArray users = null;
    private JSONArray gcm = null;
    String admin_gcm_noti;
    String user_code;
    public String client_gcm_code;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_client_admin_chat, container, false);
        cd = new ConnectionDetector(getActivity());
        et_message = (EditText) view.findViewById(R.id.et_message);
        tv_welcome = (TextView) view.findViewById(R.id.tv_welcome);
        rl_main = (RelativeLayout) view.findViewById(R.id.rl_main);
        rs_no_internet = (RelativeLayout) view.findViewById(R.id.rs_no_internet);
        iv_send = (ImageView) view.findViewById(R.id.iv_send);
        char_recycler_view = (RecyclerView) view.findViewById(R.id.char_recycler_view);
        settings = getActivity().getSharedPreferences(ConstValue.MAIN_PREF, Context.MODE_PRIVATE);
        // Without a connection only the no-internet panel shows and nothing loads;
        // setUserVisibleHint can switch the panels later but does not start loading.
        if (cd.isConnectingToInternet()) {
            rl_main.setVisibility(View.VISIBLE);
            rs_no_internet.setVisibility(View.GONE);
            // Missing preferences give empty strings.
            user_id = settings.getString("userid", "");
            user_name = settings.getString("user_name", "");
            user_code=settings.getString("user_code","");
            tv_welcome.setText(getString(R.string.chat_welcome_message) + " " + getString(R.string.select_supprt_team) + " " + getString(R.string.select_me));
            // With "client_admin", sends go to the admin GCM code passed in by the caller.
            notification_flag=getArguments().getString("notification_flag");
            if(notification_flag!=null && !notification_flag.equalsIgnoreCase("")) {
                if (notification_flag.equalsIgnoreCase("client_admin")) {
                    admin_gcm_noti = getArguments().getString("admin_gcm");
                }
            }
            chatListAdapter = new ChatListAdapter(getActivity(), messages, "Support Team", user_name);
            FirebaseDatabase.getInstance();
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            // Stacking from the end keeps a short list pinned to the bottom, next to the input
            // field.
            linearLayoutManager.setStackFromEnd(true);
            char_recycler_view.setLayoutManager(linearLayoutManager);
            char_recycler_view.setAdapter(chatListAdapter);
            // The Firebase listener and the send button are wired only after the admin lookup
            // answers, so until then a tap on send does nothing.
            get_admin();
        }else {
            rl_main.setVisibility(View.GONE);
            rs_no_internet.setVisibility(View.VISIBLE);
        }
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isVisible() is false before the view exists, so cd and the panels are not touched before
        // onCreateView has set them.
        if (isVisible()) {
            if (cd.isConnectingToInternet()) {
                rl_main.setVisibility(View.VISIBLE);
                rs_no_internet.setVisibility(View.GONE);
            } else {
                rl_main.setVisibility(View.GONE);
                rs_no_internet.setVisibility(View.VISIBLE);
            }
        }
    }

    public void get_admin() {
        // No parameters are posted; on an error the screen stays without a conversation, because
        // init is never reached.
        StringRequest request = new StringRequest(Request.Method.POST, ConstValue.JSON_GET_ADMIN,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!isAdded()) return; // the screen was left before the answer came
                        showJSONforAdmin(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {


        };
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        requestQueue.add(request);

    }

    private void showJSONforAdmin(String json) {
        try {

            // Expects an object whose "data" array lists admins, each with "id" and "gcm_code"; a
            // missing key throws JSONException and stops here.
            JSONObject jsonObject = new JSONObject(json);
            users = jsonObject.getJSONArray(JSON_ARRAY);
            admin = new String[users.length()];
            admin_gcm = new String[users.length()];
            for (int i = 0; i < users.length(); i++) {
                JSONObject jo = users.getJSONObject(i);
                admin[i] = jo.getString(KEY_ADMIN_ID);
                admin_gcm[i] = jo.getString(KEY_ADMIN_GCM_CODE);
            }

            // The first admin is chosen, e.g. entries with ids 7 and 9 give admin_id "7"; an empty
            // array makes admin[0] throw, the catch swallows it and init never runs.
            admin_id = admin[0];
            admin_gcm_id = admin_gcm[0];
            if (cd.isConnectingToInternet()) {
                rl_main.setVisibility(View.VISIBLE);
                rs_no_internet.setVisibility(View.GONE);
                init(admin_id);
            }else{
                rl_main.setVisibility(View.GONE);
                rs_no_internet.setVisibility(View.VISIBLE);
            }

        } catch (JSONException | ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }


    public void init(final String id) {
        final FirebaseDatabase database = FirebaseDatabase.getInstance();
        // The GCM lookup runs apart from the listener; its answer only writes the chat_list entry
        // and sets gcmcode.
        if (cd.isConnectingToInternet()) {
            rl_main.setVisibility(View.VISIBLE);
            rs_no_internet.setVisibility(View.GONE);
            get_gcm_code(id);
        }else{
            rl_main.setVisibility(View.GONE);
            rs_no_internet.setVisibility(View.VISIBLE);
        }
        // The listener stays on this reference until onDestroyView. Later assignments to myRef,
        // from a send or the chat_list write, do not move or remove it.
        myRef = database.getReference("chat").child(id).child("chat").child(user_id).child("chat_content");
        childEventListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
                Log.d("Logfile", "onChildAdded:" + dataSnapshot.getValue());
                boolean isR = true;
                // isRead defaults to true; only a stored value whose text is exactly "false" marks
                // a message unread, so a missing field counts as read.
                if (dataSnapshot.child("isRead").getValue() != null) {
                    if (dataSnapshot.child("isRead").getValue().toString().compareTo("false") == 0) {
                        isR = false;
                    }
                }
                // Missing children become the text "null" through string concatenation, not null
                // fields.
                messages.add(new ChatListModel("" + dataSnapshot.child("message").getValue(), "" + dataSnapshot.child("type").getValue(), isR, "" + dataSnapshot.child("time").getValue()));
                chatListAdapter.notifyDataSetChanged();
                // Messages already stored when the listener attaches also arrive here, each
                // appended in the order Firebase reports them.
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
                Log.w("LOGfile", "postComments:onCancelled", databaseError.toException());
            }
        };
        myRef.addChildEventListener(childEventListener);
        iv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cd.isConnectingToInternet()) {
                    rl_main.setVisibility(View.VISIBLE);
                    rs_no_internet.setVisibility(View.GONE);
                    // Empty text is ignored; the two branches differ only in the push target.
                    if (et_message.getText().toString().length() > 0) {
                        if(notification_flag!=null && !notification_flag.equalsIgnoreCase("") && notification_flag.equalsIgnoreCase("client_admin")) {
                            // The admin id goes in the second constructor argument, the place
                            // where onChildAdded passes the stored type.
                            ChatListModel chatListModel = new ChatListModel("" + et_message.getText().toString(), id, false, getTimeStamp());
                            // The key is milliseconds, so two sends within one second keep their
                            // own keys.
                            myRef = database.getReference("chat").child(id).child("chat").child(user_id).child("chat_content").child(String.valueOf(get_time_stamp()));
                            // The listener on the parent path reports this write as an added
                            // child, so the message reaches the list through onChildAdded and is
                            // not added here.
                            myRef.setValue(chatListModel);
                            // The title is the client's name, and in this branch the target comes
                            // from the fragment arguments.
                            sendNotification(et_message.getText().toString(),user_name,admin_gcm_noti);
                            et_message.setText("");
                        }else {
                            ChatListModel chatListModel = new ChatListModel("" + et_message.getText().toString(), id, false, getTimeStamp());
                            myRef = database.getReference("chat").child(id).child("chat").child(user_id).child("chat_content").child(String.valueOf(get_time_stamp()));
                            myRef.setValue(chatListModel);
                            // Here the push goes to the GCM code of the admin chosen in
                            // showJSONforAdmin.
                            sendNotification(et_message.getText().toString(),user_name,admin_gcm_id);
                            et_message.setText("");
                        }
                    }
                }else{
                    rl_main.setVisibility(View.GONE);
                    rs_no_internet.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        // myRef may hold a write target by now, so the listener is removed from the path init read.
        if (childEventListener != null) {
            // childEventListener is set only in init, which runs after admin_id is assigned, so
            // admin_id is set whenever this runs.
            FirebaseDatabase.getInstance().getReference("chat").child(admin_id).child("chat").child(user_id).child("chat_content").removeEventListener(childEventListener);
        }
        // The next view's listener lists every message again.
        messages.clear();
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
     * Milliseconds since the epoch, used as the Firebase child key, so two sends within one second
     * keep their own keys.
     */
    public long get_time_stamp() {
        return System.currentTimeMillis();

    }

    /**
     * Local time to the second, in the device's default time zone, stored as the message's time
     * field; the child key uses get_time_stamp instead.
     */
    public static String getTimeStamp() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        return dateFormat.format(new Date());
    }

    /**
     * Posts the client's user_id and user_code; the admin id is carried through to name the
     * chat_list node.
     */
    public void get_gcm_code(final String id) {
        StringRequest request = new StringRequest(Request.Method.POST, ConstValue.JSON_GET_GCM_CODE,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        showJSONforGCM(response, id);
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

    private void showJSONforGCM(String json, String id) {
        try {

            // Only the first gcm_code in the "data" array is kept; an empty array throws at
            // gcm_code_by_id[0], leaving gcmcode null and no chat_list entry written.
            JSONObject jsonObject = new JSONObject(json);
            gcm = jsonObject.getJSONArray(JSON_ARRAY);
            gcm_code_by_id = new String[gcm.length()];
            for (int i = 0; i < gcm.length(); i++) {
                JSONObject jo = gcm.getJSONObject(i);
                gcm_code_by_id[i] = jo.getString(KEY_GCM_CODE);
            }

            gcmcode = gcm_code_by_id[0];
            if (cd.isConnectingToInternet()) {
                rl_main.setVisibility(View.VISIBLE);
                rs_no_internet.setVisibility(View.GONE);
                // setValue replaces the whole chat_list node for this admin and client on every
                // opening, refreshing the stored name, id, GCM code and user code.
                myRef = FirebaseDatabase.getInstance().getReference("chat_list").child(id).child(user_id);
                ChatListData chatListData = new ChatListData(user_name, user_id, gcmcode, user_code);
                myRef.setValue(chatListData);
            }else{
                rl_main.setVisibility(View.GONE);
                rs_no_internet.setVisibility(View.VISIBLE);
            }

        } catch (JSONException | ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * The response and any error are ignored, so a failed push leaves the Firebase message in
     * place with no retry.
     */
    private void sendNotification(final String message, final String title, final String gcm_code) {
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

                Map<String, String> params = new HashMap<String, String>();
                params.put(KEY_MESSAGE, message);
                params.put(KEY_TITLE, title);
                // gcm_code names the admin to notify, while client_id and client_gcm carry this
                // client's own id and code.
                params.put(KEY_GCM_CODE, gcm_code);
                params.put(KEY_NOTIFICATION_CODE, "3");
                params.put(KEY_CLIENT_ID, user_id);
                // gcmcode stays null until the GCM lookup response has arrived; it goes empty till then.
                params.put(KEY_CLIENT_GCM_CODE, gcmcode == null ? "" : gcmcode);
                return params;
            }


        };
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        requestQueue.add(request);

    }

}
