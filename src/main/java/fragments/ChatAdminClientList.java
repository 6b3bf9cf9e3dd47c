/*
 * Lists the chat entries stored in Firebase Realtime Database under an admin's node. onCreateView
 * shows a spinner and calls get_admin, which POSTs to the admin endpoint. showJSONforAdmin parses
 * the reply and passes the first id to init. init attaches a value listener to chat_list/<id>;
 * every snapshot rebuilds chatListWithClientsModel and calls init_list, which binds a new adapter
 * or shows the empty-state layout. onDestroyView detaches that listener, so the reference and the
 * listener are kept in fields.
 */
package fragments;

import Config.ConstValue;

import adapters.ChatListAdapter;
import adapters.ChatListAdminClientAdapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.ChatListModel;
import util.ChatListWithClientsModel;

public class ChatAdminClientList extends Fragment {
    /**
     * Field that holds each admin's id inside the data array.
     */
    public static final String KEY_ADMIN_ID = "id";
    /**
     * Name of the array in the admin response.
     */
    public static final String JSON_ARRAY = "data";
    public String url;
    ChatListAdapter chatListAdapter;
    ChatListAdminClientAdapter chatListAdminClientAdapter;
    String user_id, admin_id;
    RecyclerView chat_list_recycler_view;
    List<ChatListModel> chatListModels =new ArrayList<>();
    /**
     * Rows of the list. Each snapshot clears and refills it, and it is handed to each new adapter.
     */
    List<ChatListWithClientsModel> chatListWithClientsModel =new ArrayList<>();


    DatabaseReference myRef;
    ValueEventListener valueEventListener;
    /**
     * Ids of all admins in the last response, in response order; only index 0 is read.
     */
    public String[] admin;
    private JSONArray users = null;
    ProgressBar progressBar;
    /**
     * message, user_code and gcm_code are overwritten for each child in onDataChange.
     */
    String user_code,message,gcm_code,client_id,client_name,client_gcm,notification_flag;
    @Override
    public View onCreateView(LayoutInflater inflater,final ViewGroup container
                             ,Bundle savedInstanceState)
    {
        final View rootView = inflater.inflate(R.layout.fragment_chat_admin_client_list, container, false);

        progressBar=(ProgressBar)rootView.findViewById(R.id.progressBar_chatlist);
        // Hidden only in init_list, which runs after the first Firebase snapshot.
        progressBar.setVisibility(View.VISIBLE);
        get_admin();
        return rootView;
    }

    public void get_admin() {
        // POSTs with no body parameters, because the anonymous subclass overrides nothing. Volley
        // delivers the reply to showJSONforAdmin on the main thread.
        StringRequest request = new StringRequest(Request.Method.POST, ConstValue.JSON_GET_ADMIN,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!isAdded()) return; // the screen was left before the answer came
                        showJSONforAdmin(response);
                    }
                },
                new Response.ErrorListener() {
                    // Errors are ignored, so init is never called and no Firebase listener is
                    // attached.
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }

        ) {
        };

        // Each call creates a new queue from the host activity. getActivity() is non-null here
        // because the call is made while the view is being created.
        RequestQueue requestQueue = Volley.newRequestQueue (getActivity());
        requestQueue.add (request);
    }

    private void showJSONforAdmin(String json) {
        try
        {
            JSONObject j = new JSONObject(json);
            // Expects {"data":[{"id":...}, ...]}. A missing data key or id field throws
            // JSONException.
            users = j.getJSONArray(JSON_ARRAY);
            admin = new String[users.length()];

            // Example: for data [{"id":"7"},{"id":"9"}], admin becomes ["7","9"] and init receives
            // "7".
            for (int i = 0; i < users.length(); i++) {

                JSONObject jo = users.getJSONObject(i);

                admin[i] = jo.getString(KEY_ADMIN_ID);

            }

            // the first admin in the response owns the chat list
            admin_id = admin[0];
            // With no entry in data, admin[0] throws, caught below like a malformed response.
            init(admin_id);

        } catch (JSONException | ArrayIndexOutOfBoundsException e) {
            // On failure init is not reached, so myRef stays null and onDestroyView skips the
            // removal through its null check.
            e.printStackTrace();
        }
    }


    /**
     * Each call creates a new listener and overwrites myRef and valueEventListener, and
     * onDestroyView removes only the latest one. Call it once per view.
     */
    public void init(final String id)
    {
        // Each direct child of this node becomes one row, with its key passed into the model.
        myRef = FirebaseDatabase.getInstance().getReference("chat_list")
                .child(id);
        // Value events fire once with the current data and again on every change under the path,
        // each time delivering the whole subtree.
        valueEventListener = new ValueEventListener()
        {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot)
            {
                // Cleared first, so each change lists every client once.
                chatListWithClientsModel.clear();
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren())
                {
                    // dataSnapshot.child(key) is the same node as postSnapshot. String.valueOf
                    // turns a missing field into the text "null".
                    message = String.valueOf(dataSnapshot.child(String.valueOf(postSnapshot.getKey())).child("message").getValue());
                    user_code = String.valueOf(dataSnapshot.child(String.valueOf(postSnapshot.getKey())).child("user_code").getValue());
                    gcm_code = String.valueOf(dataSnapshot.child(String.valueOf(postSnapshot.getKey())).child("gcm_code").getValue());

                    // The arguments are message, the child key, user_code and gcm_code, in that
                    // order.
                    chatListWithClientsModel.add(new ChatListWithClientsModel(message,String.valueOf(postSnapshot.getKey()),user_code,gcm_code));

                }

                // Called on every change, so the adapter is rebuilt each time rather than
                // notified.
                init_list(id);
            }

            // Cancellation is ignored; the progress bar is not hidden on this path.
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };
        myRef.addValueEventListener(valueEventListener);







    }

    /**
     * Builds a new adapter over the current rows and passes the admin id into it.
     */
    public void init_list(String id)
    {

        // The view exists when data arrives: onDestroyView removes the listener.
        RecyclerView li= (RecyclerView) getView().findViewById(R.id.chat_list_recycler_view_admin);

        // With rows, shows the list and hides the spinner and the empty-state layout. With none,
        // hides the spinner and shows the empty-state layout.
        if(chatListWithClientsModel.size()>0)
        {
            // Hidden and shown again within the same call, so only the VISIBLE state takes effect.
            li.setVisibility(View.GONE);
            chatListAdminClientAdapter=new ChatListAdminClientAdapter(getActivity(),chatListWithClientsModel,id);
            li.setVisibility(View.VISIBLE);
            // A new LinearLayoutManager is set on each update.
            li.setLayoutManager(new LinearLayoutManager(getActivity()));
            li.setAdapter(chatListAdminClientAdapter);
            progressBar.setVisibility(View.GONE);
            getView().findViewById(R.id.rs_no_chat_found_admin).setVisibility(View.GONE);
        }
        else
        {
            // Reached for an empty snapshot, including a path with no children.
            progressBar.setVisibility(View.GONE);
            RelativeLayout rl_no_data_found=(RelativeLayout)getView().findViewById(R.id.rs_no_chat_found_admin);
            rl_no_data_found.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        // Detached with the view, so later changes cannot reach init_list (myRef is set once the admin has loaded).
        if (myRef != null) {
            myRef.removeEventListener(valueEventListener);
        }
        super.onDestroyView();
    }
}
