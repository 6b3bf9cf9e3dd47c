/*
 * Shows how many referral points the sender and the invited user earn, and lets the user share an
 * invite message that contains them along with the stored refer code. onCreate reads the refer
 * code from shared preferences and, when online, calls get_refer_points; when offline it shows the
 * no-internet layout and makes no request. showJSONforReferPoints fills the points text and only
 * then attaches the invite button's listener, so the button does nothing until a success reply
 * carrying both values has arrived. The settings item in the options menu and the up button both
 * just finish the screen.
 */
package com.quaveto;

import Config.ConstValue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.ConnectionDetector;

public class InviteActivity extends AppCompatActivity {

    TextView tv_invite;
    Button btn_ivite;
    public static final String JSON_ARRAY = "data";
    public static final String KEY_RECEIVER_VALUE = "refer_points_u";
    public static final String KEY_SENDER_VALUE = "refer_points_s";

    String point_receiver;
    String point_sender;
    String refer_code;
    LinearLayout ll_main;
    RelativeLayout rs_no_internet;
    public SharedPreferences settings;
    private JSONArray refer_points = null;
    static Activity activity = MainActivity.activity;

    public ConnectionDetector cd;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);
        cd = new ConnectionDetector(getApplicationContext());
        settings = getSharedPreferences(ConstValue.MAIN_PREF, Context.MODE_PRIVATE);
        // Empty when no refer code has been saved; the share text then carries nothing after the
        // refer-code string.
        refer_code = settings.getString("refer_code", "");
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        tv_invite = (TextView)findViewById(R.id.tv_invite);
        btn_ivite = (Button)findViewById(R.id.btn_ivite);
        ll_main = (LinearLayout)findViewById(R.id.ll_main);

        rs_no_internet = (RelativeLayout)findViewById(R.id.rs_no_internet);

        // Checked only once, at creation; this screen has no retry, so going back online means
        // reopening it.
        if (cd.isConnectingToInternet())
        {
            ll_main.setVisibility(View.VISIBLE);
            rs_no_internet.setVisibility(View.GONE);
            get_refer_points();
        }
        else
        {
            ll_main.setVisibility(View.GONE);
            rs_no_internet.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends a POST with no body parameters, because the anonymous subclass overrides nothing; a
     * new queue is created on each call and isn't kept in a field.
     */
    public void get_refer_points()
    {
        StringRequest pointsRequest = new StringRequest(Request.Method.POST, ConstValue.JSON_GET_REFER_POINTS ,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        showJSONforReferPoints(response);
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        Toast.makeText(InviteActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    }
                }
        )
        {
        };

        RequestQueue pointsrequestQueue = Volley.newRequestQueue(this);
        pointsrequestQueue.add(pointsRequest);
    }
    private void showJSONforReferPoints(String json)
    {
        try
        {
            JSONObject jsonObject = new JSONObject(json);

            if (jsonObject.getString("response").equalsIgnoreCase("success"))
            {

                // Each element overwrites point_sender and point_receiver, so only the last
                // element's values are used; an empty array leaves both as "", and the text and
                // button are then not set up.
                refer_points = jsonObject.getJSONArray(JSON_ARRAY);

                point_sender = "";
                point_receiver = "";

                for (int i = 0; i < refer_points.length(); i++)
                {
                    JSONObject jo = refer_points.getJSONObject(i);

                    point_sender = jo.getString(KEY_SENDER_VALUE);
                    point_receiver = jo.getString(KEY_RECEIVER_VALUE);

                }

                // Both values must be non-empty before the text is shown and the button wired; if
                // either is empty, tv_invite keeps its layout visibility and the button has no
                // listener.
                if (point_sender != null && !point_sender.equalsIgnoreCase("") && point_receiver != null && !point_receiver.equalsIgnoreCase(""))
                {
                    tv_invite.setVisibility(View.VISIBLE);
                    tv_invite.setText(getString(R.string.invite_text_s) + point_sender + " " + getString(R.string.invite_text_u) + point_receiver);

                    btn_ivite.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // Connectivity is checked again on each tap; when offline, the screen
                            // swaps to the no-internet layout instead of sharing.
                            if (cd.isConnectingToInternet())
                            {
                                ll_main.setVisibility(View.VISIBLE);
                                rs_no_internet.setVisibility(View.GONE);
                                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);

                                // Joins the string resources, both point values and refer_code
                                // into one plain-text message, then opens a chooser so the user
                                // picks the app that sends it.
                                String url = getString(R.string.invite_string_u) + point_sender + " " + getString(R.string.invite_string_s) + point_receiver + " " + getString(R.string.invite_string_refer_code) + refer_code + " Your App's playstore URL here";
                                sharingIntent.setType("text/plain");
                                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "" + url);
                                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
                                startActivity(Intent.createChooser(sharingIntent, "Share QuaveTo!!"));
                            }
                            else
                            {
                                ll_main.setVisibility(View.GONE);
                                rs_no_internet.setVisibility(View.VISIBLE);
                            }

                        }
                    });
                }

            }
            else if (jsonObject.getString("response").equalsIgnoreCase("error"))
            {
                Toast.makeText(InviteActivity.this, jsonObject.getString("data"), Toast.LENGTH_SHORT).show();
            }
            else
            {
                Toast.makeText(InviteActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item from home_click and the up button both close the screen, and every
        // item is still passed to the superclass.
        if (id == R.id.action_settings)
        {
            finish();
        }

        else if ((item.getItemId() == android.R.id.home))
        {
            finish();
        }
        return super.onOptionsItemSelected(item);

    }


    /**
     * Inflates home_click, which supplies the action_settings item handled in
     * onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_click, menu);
        return super.onCreateOptionsMenu(menu);
    }

}
