/*
 * Lists the chats of one user and binds them to a list together with the user's first store.
 * onCreateView takes the user id from the launching intent, or from the saved "userid" preference,
 * and listens on chat_list/<user_id> in Firebase. Each change there rebuilds the shared chat list
 * and then posts the user id to the stores endpoint. The response handler takes the first store
 * name and GCM code and passes them to init, which builds the adapter or shows the empty-list
 * view. The Firebase listener is removed in onDestroyView and the request queue is stopped in
 * onDestroy.
 */
package fragments;

import Config.ConstValue;

import adapters.ChatListWithClientsAdapter;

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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.quaveto.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.ChatListWithClientsModel;

public class ChatWithClientFragment extends Fragment {
    public SharedPreferences settings;
    Context context;
    LinearLayout ll_rv;
    String user_id,flag,store_name;
    /**
     * Holds the "data" array from the most recent stores response.
     */
    private JSONArray users = null;
    /**
     * Parallel arrays filled by showJSONforStores: stores[i] and gcm[i] come from the same JSON
     * entry.
     */
    public String[] stores,gcm;
    public static final String JSON_ARRAY = "data";
    public static final String STORE_NAME = "store_name";
    public static final String STORE_GCM = "gcm_code";
    public static final String KEY_USER_ID = "user_id";
    String stor;
    ChatListWithClientsAdapter chatListWithClientsAdapter;
    RecyclerView rv_chat_list_with_clients;
    public ChatWithClientFragment() { }
    /**
     * This one list object is refilled on every Firebase change and handed to each new adapter, so
     * it must never be reassigned.
     */
    List<ChatListWithClientsModel> chatListWithClientsModel = new ArrayList<>();

    /**
     * These are overwritten for each child in onDataChange, so after the loop they hold the values
     * of the last child.
     */
    String user_code,gcm_code;
    /**
     * The first store's name and GCM code from the latest stores response; these are the values
     * passed to init.
     */
    String store2,gcm_store;
    ProgressBar progressBar;
    /**
     * The reference and the listener are kept as fields so that onDestroyView can detach exactly
     * the listener that was attached.
     */
    DatabaseReference myRef;

    ValueEventListener valueEventListener;
    /**
     * Created on the first get_stores call and reused by later calls, since every Firebase change
     * sends a new request.
     */
    RequestQueue requestQueue;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_with_client, container, false);
        ll_rv=(LinearLayout)view.findViewById(R.id.ll_rv);


        progressBar = (ProgressBar) view.findViewById(R.id.progressBar_chatlist);
        progressBar.setVisibility(View.VISIBLE);
        settings = getActivity().getSharedPreferences(ConstValue.MAIN_PREF, Context.MODE_PRIVATE);
        context=getContext();

        user_id = getActivity().getIntent().getStringExtra("user_id");
        flag = getActivity().getIntent().getStringExtra("flag");
        // init's own store_name parameter shadows this field, so the adapter receives the server's
        // first store name, not this extra.
        store_name = getActivity().getIntent().getStringExtra("store_name");

        // A missing or empty intent extra falls back to the id stored in the main preferences.
        if (user_id == null || user_id.equalsIgnoreCase("")) {
            user_id = settings.getString("userid", "");
        }

        myRef = FirebaseDatabase.getInstance().getReference("chat_list").child(user_id);
        valueEventListener=new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Each snapshot holds the whole chat_list/<user_id> subtree, so the list is
                // cleared first; otherwise each update would append duplicates.
                chatListWithClientsModel.clear();
                for(DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    // dataSnapshot.child(key) is the same node as postSnapshot. String.valueOf
                    // turns a missing field into the text "null", not a Java null.
                    user_code = String.valueOf(dataSnapshot.child(String.valueOf(postSnapshot.getKey())).child("user_code").getValue());
                    gcm_code = String.valueOf(dataSnapshot.child(String.valueOf(postSnapshot.getKey())).child("gcm_code").getValue());
                    // The model receives the arguments in this order: message, chat key,
                    // user_code, gcm_code.
                    chatListWithClientsModel.add(new ChatListWithClientsModel(String.valueOf(dataSnapshot.child(String.valueOf(postSnapshot.getKey())).child("message").getValue()), String.valueOf(postSnapshot.getKey()),user_code,gcm_code));
                    Log.d("ChatLists",postSnapshot.getKey() + "-" + postSnapshot.getValue());
                }
                // The adapter is rebuilt only after stores arrive, so every change to the chat
                // list also sends another stores request.
                get_stores();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
        // The listener fires once with the current data and again on every later change, until it
        // is removed.
        myRef.addValueEventListener(valueEventListener);
        return view;
    }

    public void init(String store_name,String store_gcm) {

        // This is reached from the network callback after the isAdded check, so getView still
        // refers to this fragment's layout.
        rv_chat_list_with_clients=(RecyclerView)getView().findViewById(R.id.rv_chat_list_with_clients);
        // Each call creates a new adapter and layout manager over the same shared list, replacing
        // whatever was bound before.
        if(chatListWithClientsModel.size()>0){
            progressBar.setVisibility(View.GONE);
            rv_chat_list_with_clients.setVisibility(View.GONE);
            chatListWithClientsAdapter = new ChatListWithClientsAdapter(getActivity(), chatListWithClientsModel,flag,store_name,user_id,store_gcm);
            rv_chat_list_with_clients.setVisibility(View.VISIBLE);
            rv_chat_list_with_clients.setAdapter(chatListWithClientsAdapter);
            rv_chat_list_with_clients.setLayoutManager(new LinearLayoutManager(getActivity()));
            getView().findViewById(R.id.rs_no_chat_list_found).setVisibility(View.GONE);
        }
        else{
            progressBar.setVisibility(View.GONE);
            RelativeLayout rl_no_data_found=(RelativeLayout)getView().findViewById(R.id.rs_no_chat_list_found);
            rl_no_data_found.setVisibility(View.VISIBLE);
        };
    }

    /**
     * Asynchronous: the response is handled in showJSONforStores, and the return value is read
     * before any response arrives.
     */
    public  String get_stores() {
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
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The user id is sent as a POST form field so the server can return that user's
                // stores.
                params.put(KEY_USER_ID, user_id);
                return params;
            }
        };
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        requestQueue.add(request);
        return stor;
    }

    /**
     * Expects {"data":[{"store_name":…,"gcm_code":…},…]}. For example, two entries give arrays of
     * length 2, and init receives stores[0] and gcm[0]. A missing key throws JSONException, which
     * is printed, and nothing is shown. An empty array skips init, so the progress bar stays
     * visible.
     */
    private String showJSONforStores(String s) {

        try {
            JSONObject jsonObject = new JSONObject(s);
            users = jsonObject.getJSONArray(JSON_ARRAY);

            stores = new String[users.length()];
            gcm = new String[users.length()];

            for (int i = 0; i < users.length(); i++) {

                JSONObject jo = users.getJSONObject(i);
                stores[i] = jo.getString(STORE_NAME);
                gcm[i] = jo.getString(STORE_GCM);
            }

            // Both arrays were just allocated, so only the length test decides whether init runs.
            if (stores != null && gcm != null) {
                if (stores.length > 0 && gcm.length > 0) {
                    store2 = stores[0];
                    gcm_store=gcm[0];
                    init(store2,gcm_store);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Returns store2, which may still hold an earlier response's value when this one had no
        // entries or failed to parse.
        return store2;

    }

    @Override
    public void onDestroyView() {
        // Detaching here stops onDataChange from starting requests whose responses would reach
        // init without a view.
        myRef.removeEventListener(valueEventListener);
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
}
