/*
 * Shows the signed-in user's notifications fetched from a server. onCreate checks connectivity
 * and, when online, posts the stored user id through get_notifications. The Volley response goes
 * to showJSONforNotifications, which parses the "data" array into five parallel string arrays and
 * then calls init to build the list or show an empty-state layout. The parsed JSONArray is kept in
 * a field so a row click can read keys that were not copied into the arrays. Back, home and
 * settings return to MainActivity or MerchantActivity depending on whether the stored user code is
 * "1" or "2".
 */
package com.quaveto;

import Config.ConstValue;

import adapters.NotificationAdapter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.ConnectionDetector;

public class NotificationFrgActivity extends AppCompatActivity {
    /**
     * rl_main and rs_no_internet are always set opposite to each other according to connectivity.
     * rs_no_noti_list_found is shown when the request fails or the list is empty.
     */
    RelativeLayout rl_main,rs_no_internet,rs_no_noti_list_found;
    public static final String JSON_ARRAY = "data";
    public static final String KEY_USER_ID_JSON = "user_id";
    public static final String KEY_ID_JSON = "id";
    public static final String KEY_MESSAGE_JSON = "message";
    public static final String KEY_TITLE_JSON = "title";
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_NOTI_DATE = "noti_date";
    static Activity activity  = MainActivity.activity;
    static Activity mactivity  = MerchantActivity.mactivity;
    public SharedPreferences settings;
    String user_code;
    String user;
    String user_id;
    ProgressBar progressBar_notification_list;
    /**
     * Parallel arrays: index i of each array holds one field of the i-th object in the response's
     * "data" array. All five are reallocated together for each response.
     */
    public String[] userid,id,message,title,noti_date;

    /**
     * Kept after parsing so that a click on row i can read keys such as code, name, mobile and
     * amount directly from the i-th object.
     */
    private JSONArray notifications = null;
    NotificationAdapter notificationAdapter;
    public ConnectionDetector cd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_frg);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        rl_main = (RelativeLayout)findViewById(R.id.rl_main);
        rs_no_internet = (RelativeLayout)findViewById(R.id.rs_no_internet);

        // The "user_code" and "userid" keys fall back to "" when absent.
        settings = getSharedPreferences(ConstValue.MAIN_PREF, MODE_PRIVATE);
        // Read on both paths so that back and home navigation still route correctly when offline.
        user_code = settings.getString("user_code","");
        cd = new ConnectionDetector(this);
        if (cd.isConnectingToInternet()) {
            rl_main.setVisibility(View.VISIBLE);
            rs_no_internet.setVisibility(View.GONE);
            user = getIntent().getStringExtra("user");
            user_id = settings.getString("userid","");

            progressBar_notification_list = (ProgressBar) findViewById(R.id.progressBar_notification_list);
            // The progress bar and the empty-state layout are looked up only on the online path.
            // The error listener and init, which use them, are reached only after this branch
            // runs.
            rs_no_noti_list_found = (RelativeLayout)findViewById(R.id.rs_no_noti_list_found);
            // The progress bar stays visible until init() or a failed request hides it.
            progressBar_notification_list.setVisibility(View.VISIBLE);
            // The request is asynchronous, so onCreate returns while the spinner is still showing.
            get_notifications(user_id);
        }else {
            rl_main.setVisibility(View.GONE);
            rs_no_internet.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends user_id as a POST form field. The response is handled by showJSONforNotifications on the
     * main thread.
     */
    public void get_notifications(final String user_id){
        StringRequest request = new StringRequest(com.android.volley.Request.Method.POST, ConstValue.JSON_GET_NOTIFICATIONS,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        showJSONforNotifications(response);
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any network or HTTP error is shown the same way as an empty list, plus a
                        // toast.
                        progressBar_notification_list.setVisibility(View.GONE);
                        rs_no_noti_list_found.setVisibility(View.VISIBLE);
                        Toast.makeText(NotificationFrgActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<String,String>();
                // The server receives a single form field named "user_id", holding "" when no id
                // is stored.
                params.put(KEY_USER_ID,user_id);

                return params;
            }
        };

        // A new request queue is created on every call to this method.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(request);
    }

    private void showJSONforNotifications(String response){
        try {
            // A JSONException is thrown if the body is not an object, has no "data" array, or any
            // element lacks one of the five keys. The catch only logs it, so the spinner stays
            // visible and the list is never built.
            JSONObject jsonObject = new JSONObject(response);
            notifications = jsonObject.getJSONArray(JSON_ARRAY);
            id = new String[notifications.length()];
            message = new String[notifications.length()];
            title = new String[notifications.length()];
            userid = new String[notifications.length()];
            noti_date = new String[notifications.length()];
            // For example, a "data" array of two objects fills indexes 0 and 1 of every array.
            // getString also converts non-string values, so an id of 15 becomes "15".
            for (int i=0; i<notifications.length(); i++){
                JSONObject jo = notifications.getJSONObject(i);
                id[i] = jo.getString(KEY_ID_JSON);
                message[i] = jo.getString(KEY_MESSAGE_JSON);
                title[i] = jo.getString(KEY_TITLE_JSON);
                userid[i] = jo.getString(KEY_USER_ID_JSON);
                noti_date[i] = jo.getString(KEY_NOTI_DATE);
            }
            // Connectivity is checked again after parsing. If it was lost meanwhile, the
            // no-internet layout replaces the main one and init is skipped.
            if (cd.isConnectingToInternet()) {
                rl_main.setVisibility(View.VISIBLE);
                rs_no_internet.setVisibility(View.GONE);
                init();
            }else {
                rl_main.setVisibility(View.GONE);
                rs_no_internet.setVisibility(View.VISIBLE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Depends on showJSONforNotifications having filled id, title, message and noti_date. An empty
     * array shows the "no notifications" layout instead of the list.
     */
    public void init(){
        RecyclerView li = (RecyclerView) findViewById(R.id.recycler_user_view_noti);
        // The list stays hidden until its adapter is attached or the empty-state layout is chosen.
        li.setVisibility(View.GONE);
        if (id.length > 0){
            // Remember the id of the first notification in the list
            String last_id = id[0];
            // commit writes the preference synchronously before the adapter is built.
            settings.edit().putString("last_id",last_id).commit();
            // The adapter receives only the title, message and date arrays. id and userid are not
            // passed to it.
            notificationAdapter = new NotificationAdapter(this,title,message,noti_date);
            // A money request opens the wallet, which offers to send the asked amount.
            notificationAdapter.onRowClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The clicked view's tag is cast to Integer and used as a position in
                    // notifications, the same index the parallel arrays use.
                    JSONObject row = notifications.optJSONObject((Integer) v.getTag());
                    // optString returns "" for a missing code, so rows without "request_money" do
                    // nothing on click.
                    if ("request_money".equals(row.optString("code"))) {
                        startActivity(new Intent(NotificationFrgActivity.this, WalletActivity.class)
                                .putExtra("code", "request_money").putExtra("name", row.optString("name"))
                                .putExtra("mobile", row.optString("mobile")).putExtra("amount", row.optString("amount")));
                    }
                }
            };
            progressBar_notification_list.setVisibility(View.GONE);
            li.setVisibility(View.VISIBLE);
            li.setAdapter(notificationAdapter);
            // A vertical LinearLayoutManager lays the rows out as a single list.
            li.setLayoutManager(new LinearLayoutManager(this));
        }else {
            progressBar_notification_list.setVisibility(View.GONE);
            rs_no_noti_list_found.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This local id shadows the id array field within this method.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            if (user_code != null && !user_code.equalsIgnoreCase("")){
                // The user codes are compared case-insensitively. "1" routes to MainActivity and
                // "2" to MerchantActivity; any other non-empty code skips navigation.
                if (user_code != null && !user_code.equalsIgnoreCase("") && user_code.equalsIgnoreCase("1")){
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                    // finish removes this screen, so pressing back from the home screen does not
                    // return here.
                    finish();
                }else if (user_code != null && !user_code.equalsIgnoreCase("") && user_code.equalsIgnoreCase("2")){
                    Intent intent = new Intent(this, MerchantActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }else if (id == android.R.id.home){
            // The up arrow uses the same routing by user code as the settings item.
            if (user_code != null && !user_code.equalsIgnoreCase("")){
                if (user_code != null && !user_code.equalsIgnoreCase("") && user_code.equalsIgnoreCase("1")){
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }else if (user_code != null && !user_code.equalsIgnoreCase("") && user_code.equalsIgnoreCase("2")){
                    Intent intent = new Intent(this, MerchantActivity.class);
                    startActivity(intent);
                    finish();
                }
            }

        }
        // The item is still passed to the superclass after any navigation started above.
        return super.onOptionsItemSelected(item);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home_click, menu);
        // The menu is inflated with the home_click resource.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        if (user_code != null && !user_code.equalsIgnoreCase("")){
            if (user_code != null && !user_code.equalsIgnoreCase("") && user_code.equalsIgnoreCase("1")){
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
            }else if (user_code != null && !user_code.equalsIgnoreCase("") && user_code.equalsIgnoreCase("2")){
                Intent intent = new Intent(this, MerchantActivity.class);
                startActivity(intent);
                finish();
            }
        }
        // The superclass still handles back, so this screen closes even when the user code is
        // empty or unrecognised.
        super.onBackPressed();

    }
}
