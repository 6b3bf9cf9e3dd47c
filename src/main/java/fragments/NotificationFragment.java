/*
 * Fetches the notifications for the user id stored in shared preferences and shows them in a
 * vertical list. When the view is created, that id is posted with Volley. The reply's "data" array
 * is split into parallel string arrays, where index i of each belongs to notification i, and
 * title, message and date are handed to NotificationAdapter. A network error hides the progress
 * bar and shows a toast. The request queue is created on the first fetch and stopped when the
 * fragment is destroyed.
 */
package fragments;

import Config.ConstValue;

import adapters.NotificationAdapter;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.quaveto.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationFragment extends Fragment {
    Activity activity;
    NotificationAdapter notificationAdapter;
    public SharedPreferences settings;
    String user_id;
    public String[] userid,id,message,title,noti_date;
    private JSONArray notifications = null;
    public static final String JSON_ARRAY = "data";
    public static final String KEY_ID_JSON = "id";
    public static final String KEY_USER_ID_JSON = "user_id";
    public static final String KEY_MESSAGE_JSON = "message";
    public static final String KEY_TITLE_JSON = "title";
    public static final String KEY_NOTI_DATE = "noti_date";
    public static final String KEY_USER_ID = "user_id";
    RequestQueue requestQueue;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        View view = inflater.inflate(R.layout.fragment_notification, container, false);
        settings = activity.getSharedPreferences(ConstValue.MAIN_PREF, Context.MODE_PRIVATE);
        // An empty string is used when no "userid" was saved, and the request is still sent with
        // that empty value.
        user_id = settings.getString("userid", "");

        get_notifications(user_id,view);
        return view;
    }
    /**
     * The inflated view is passed in so the callbacks can find the progress bar and the list in it
     * after the reply arrives.
     */
    public void get_notifications(final String user_id, final View view) {
        StringRequest request = new StringRequest(Request.Method.POST, ConstValue.JSON_GET_NOTIFICATIONS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                showJSONforNotifications(response,view);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The reply can arrive after the fragment has been detached, and getString needs
                // an attached fragment, so the callback returns early in that case.
                if (!isAdded()) return;
                view.findViewById(R.id.progressBar_noti).setVisibility(View.GONE);
                Toast.makeText(activity, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put(KEY_USER_ID, user_id);
                return params;
            }
        };
        // One queue is reused for later fetches. It is created lazily because the activity is only
        // known once the view exists.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(activity);
        requestQueue.add(request);
    }


    /**
     * A body that is not JSON, or that lacks "data" or any of the five fields, raises
     * JSONException. The exception is printed and init is skipped, so the list is never shown.
     */
    private void showJSONforNotifications(String response,View view){
        try {
            JSONObject jsonObject = new JSONObject(response);
            notifications = jsonObject.getJSONArray(JSON_ARRAY);
            id = new String[notifications.length()];
            message = new String[notifications.length()];
            title = new String[notifications.length()];
            userid = new String[notifications.length()];
            noti_date = new String[notifications.length()];

            for (int i = 0; i < notifications.length(); i++) {
                JSONObject jo = notifications.getJSONObject(i);

                id[i] = jo.getString(KEY_ID_JSON);
                message[i] = jo.getString(KEY_MESSAGE_JSON);
                title[i] = jo.getString(KEY_TITLE_JSON);
                userid[i] = jo.getString(KEY_USER_ID_JSON);
                noti_date[i] = jo.getString(KEY_NOTI_DATE);
            }
            init(view);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * The progress bar is shown and then hidden within the same call, so the net effect is a
     * hidden bar and a visible list bound to the parsed arrays.
     */
    public void init(View view) {
        RecyclerView li = (RecyclerView) view.findViewById(R.id.recycler_user_view_noti);
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar_noti);
        progressBar.setVisibility(View.VISIBLE);
        li.setVisibility(View.GONE);
        notificationAdapter = new NotificationAdapter(getActivity(), title, message, noti_date);
        progressBar.setVisibility(View.GONE);
        li.setVisibility(View.VISIBLE);
        li.setAdapter(notificationAdapter);
        li.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the queue keeps requests that are still queued from being processed after the
        // fragment is gone.
        if (requestQueue != null) requestQueue.stop();
    }
}
