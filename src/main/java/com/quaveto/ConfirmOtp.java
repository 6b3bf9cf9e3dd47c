/*
 * Checks a six-digit OTP with the server and moves on to the next screen when the server accepts
 * it. The launching intent supplies the mobile number, user code, token and user type, and its
 * "flag" extra picks the next screen. With "register" it opens SignUpActivity. With
 * "change_mobile" it saves the new number and restarts MainActivity. Any other flag, or none,
 * opens EnterNewPassword. While the screen is resumed, a local "otp" broadcast can fill in the
 * field. The request queue is created on the first submit and stopped in onDestroy.
 */
package com.quaveto;

import Config.ConstValue;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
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

public class ConfirmOtp extends AppCompatActivity {
    EditText et_otp;
    Button button_otp_submit;
    public ConnectionDetector cd;
    public static final String JSON_ARRAY = "data";
    /**
     * KEY_MOBILE_NO, KEY_USER_CODE and KEY_TOKEN name both the posted form fields and the fields
     * read back from the first element of the reply's data array.
     */
    public static final String KEY_MOBILE_NO = "mobile";
    public static final String KEY_CMOBILE_NO = "cmobile";
    public static final String KEY_USER_CODE = "user_code";
    public static final String KEY_REQUEST_TYPE = "request";
    public static final String KEY_TOKEN = "user_token";
    public static final String KEY_OTP_CODE = "otp_code";
    /**
     * Copied from the launching intent. When flag is null or empty, number, user_code, token and
     * user_type stay null. cnumber is set only in the change-mobile flow, and getParams uses its
     * null check to choose that flow's fields.
     */
    String flag, number,cnumber, user_code, token, user_type;
    private JSONArray otp_confirm = null;
    /**
     * Values the server returns on success. They are forwarded to the next screen instead of the
     * values this screen received.
     */
    String c_number, c_user_code, c_token;
    public SharedPreferences settings;
    /**
     * Taken from MainActivity's static field when this activity is constructed. The change-mobile
     * branch finishes that instance after starting a new MainActivity.
     */
    Activity activity = MainActivity.activity;
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_otp);
        cd = new ConnectionDetector(this);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        et_otp = (EditText) findViewById(R.id.et_otp);
        button_otp_submit = (Button) findViewById(R.id.button_otp_submit);
        settings = getSharedPreferences(ConstValue.MAIN_PREF, MODE_PRIVATE);

        flag = getIntent().getStringExtra("flag");
        // Extras are read only for a non-empty flag.
        if (flag != null && !flag.equalsIgnoreCase("")) {
            number = getIntent().getStringExtra("mobile");
            user_code = getIntent().getStringExtra("user_code");
            token = getIntent().getStringExtra("token");
            user_type = getIntent().getStringExtra("user_type");

            if(flag.equalsIgnoreCase("change_mobile")){
                cnumber = getIntent().getStringExtra("cmobile");
            }

        }
        button_otp_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cd.isConnectingToInternet()) {
                    // Empty input and input shorter than six characters are rejected. For example,
                    // "12345" gets the "Enter six digit OTP" error and "123456" is posted. This
                    // check does not reject longer input.
                    if (et_otp.getText().toString().length() == 0) {
                        et_otp.setError("Enter OTP");
                    } else if (et_otp.getText().toString().length() < 6) {
                        et_otp.setError("Enter six digit OTP");
                    } else if (cd.isConnectingToInternet()) {
                        submit_otp_confirmation();
                    } else {
                        Toast.makeText(ConfirmOtp.this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ConfirmOtp.this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Posts the OTP form and hands the reply to showJSONforOtpConfirmation. A failed request only
     * shows a toast.
     */
    private void submit_otp_confirmation() {
        StringRequest request = new StringRequest(Request.Method.POST, ConstValue.JSON_CONFIRM_OTP,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        showJSONforOtpConfirmation(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(ConfirmOtp.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    }
                }) {

            // Volley calls getParams when it encodes the form body, so the OTP is read from the
            // field at that point.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put(KEY_MOBILE_NO, number);
                // The change-mobile flow also sends the new number and request=change_mobile.
                // Other flows send only mobile, user_code, user_token and otp_code.
                if(cnumber != null){
                    params.put(KEY_CMOBILE_NO, cnumber);
                    params.put(KEY_REQUEST_TYPE,"change_mobile");
                }
                params.put(KEY_USER_CODE, user_code);
                params.put(KEY_TOKEN, token);
                params.put(KEY_OTP_CODE, et_otp.getText().toString());
                return params;
            }
        };
        // Repeated submits reuse one queue, and onDestroy stops it.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(request);
    }

    private void showJSONforOtpConfirmation(String json) {

        try {
            JSONObject jsonObject = new JSONObject(json);

            // If "response", "data" or a field in data[0] is missing, a JSONException is thrown.
            // It is only printed, and the user stays on this screen.
            if (jsonObject.getString("response").equalsIgnoreCase("success")) {
                otp_confirm = jsonObject.getJSONArray(JSON_ARRAY);

                // Only the first element of data is used. An empty array throws and ends in the
                // catch.
                JSONObject jo = otp_confirm.getJSONObject(0);
                c_number = jo.getString(KEY_MOBILE_NO);
                c_user_code = jo.getString(KEY_USER_CODE);
                c_token = jo.getString(KEY_TOKEN);

                if (flag != null && !flag.equalsIgnoreCase("") && flag.equalsIgnoreCase("register")) {
                    Intent intent = new Intent(ConfirmOtp.this, SignUpActivity.class);
                    intent.putExtra("mobile", c_number);
                    intent.putExtra("user_code", c_user_code);
                    intent.putExtra("user_type", user_type);
                    intent.putExtra("token", c_token);
                    startActivity(intent);
                    finish();
                } else if (flag != null && !flag.equalsIgnoreCase("") && flag.equalsIgnoreCase("change_mobile")) {
                    // commit writes synchronously, so the new number is stored before MainActivity
                    // is started.
                    settings.edit().putString("user_mobile", c_number).commit();
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.putExtra("flag","change_number");
                    startActivity(intent);
                    finish();
                    // Closes the MainActivity instance captured at construction and leaves the one
                    // just started.
                    activity.finish();
                } else {
                    Intent intent = new Intent(this, EnterNewPassword.class);
                    intent.putExtra("mobile", c_number);
                    intent.putExtra("user_code", c_user_code);
                    intent.putExtra("user_type", user_type);
                    intent.putExtra("token", c_token);
                    startActivity(intent);
                    finish();
                }
            } else if (jsonObject.getString("response").equalsIgnoreCase("error")) {
                // On "error", data holds a message string, and the toast shows it as is.
                Toast.makeText(this, jsonObject.getString("data"), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    // Fills in the OTP delivered by a local "otp" broadcast
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equalsIgnoreCase("otp")) {

                final String message = intent.getStringExtra("message");
                // The broadcast only fills in the field. The user still taps submit to post it.
                et_otp.setText(message);
            }

        }
    };

    @Override
    public void onResume() {
        // Registered here and unregistered in onPause, so the OTP is filled in only while this
        // screen is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver((receiver), new IntentFilter("otp")
        );
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            // The queue exists only if an OTP was submitted. Stopping it halts its dispatchers
            // when the screen is destroyed.
            requestQueue.stop();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow closes this screen and returns to whatever launched it.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
