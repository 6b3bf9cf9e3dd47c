/*
 * Starts a password reset. The user picks an account type from a spinner and enters a mobile
 * number, which is normalised and checked before a confirmation dialog lets generate_otp post it
 * to the OTP endpoint. The spinner listener keeps user_type and user_code in step with the
 * selection. On a success reply, showJSONforOtp takes the returned "data" as a token and passes
 * the number, user code, token and user type to the OTP confirmation screen with the flag
 * "forgot". Back, the up button and the dialog's No all open the login screen and finish this
 * activity, and one lazily created Volley queue is shared by generate_otp and onDestroy.
 */
package com.quaveto;

import Config.ConstValue;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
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

import util.Common;
import util.ConnectionDetector;

@SuppressLint("NewApi")
public class ForgotActivity extends ActionBarActivity implements
        AdapterView.OnItemSelectedListener {

    String number;
    ProgressDialog dialog;
    public SharedPreferences settings;
    Spinner sp_user;
    String user,user_type,token;
    Button btn_request;
    EditText txtPhone;
    /**
     * Matches exactly ten digits whose first digit is 7, 8 or 9, applied after normalising; for
     * example "+91 90000-00000" becomes "9000000000" and passes.
     */
    String numRegex = "^[789]\\d{9}$";
    Common common;

    public ConnectionDetector cd;

    public static final String KEY_MOBILE_NO = "mobile";
    public static final String KEY_REQUEST = "request";
    public static final String KEY_USER_CODE = "user_code";

    public static final String JSON_ARRAY = "data";


    private JSONArray otp = null;
    /**
     * Indexed by spinner position, so it needs one entry per item in the spinner's array resource:
     * position 0 maps to "1" and position 1 to "2", and a third item would throw
     * ArrayIndexOutOfBoundsException in onItemSelected.
     */
    String[] user_type_code = {"1","2"};
    String user_code;
    public static final String KEY_TOKEN = "token";
    RequestQueue requestQueue;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot);

        common = new Common();

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.user_type_array_sign_up_forgot, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        settings = getSharedPreferences(ConstValue.MAIN_PREF, Context.MODE_PRIVATE);

        cd = new ConnectionDetector(ForgotActivity.this);


        txtPhone = (EditText) findViewById(R.id.editPhone);

        sp_user = (Spinner) findViewById(R.id.sp_user);
        sp_user.setAdapter(adapter);

        // user_code and user_type are set only through onItemSelected, so the values sent by
        // generate_otp depend on that callback having run for the current selection.
        sp_user.setSelection(0);

        sp_user.setOnItemSelectedListener(this);

        btn_request = (Button) findViewById(R.id.btn_request);

        btn_request.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Connectivity is checked on every tap, and checked again in the dialog just
                // before the request is sent.
                if (cd.isConnectingToInternet()) {


                    if (txtPhone.getText().toString().length() == 0) {
                        txtPhone.setError(getString(R.string.edittext_enter_phone_error));
                    } else {


                        number = txtPhone.getText().toString();

                        // String.replace removes every occurrence, not just a leading one, so
                        // "+91" is dropped wherever it appears, and all spaces and dashes go with
                        // it.
                        number = number.replace("+91", "");

                        number = number.replace(" ", "");

                        number = number.replace("-", "");


                        // On a mismatch the field is cleared, so the user re-enters the whole
                        // number.
                        if (!number.matches(numRegex)) {
                            Toast.makeText(ForgotActivity.this, getString(R.string.dialog_enter_number_again), Toast.LENGTH_SHORT).show();
                            txtPhone.setText("");
                        } else {
                            // The dialog can't be cancelled; No returns to login and finishes,
                            // while Yes sends the OTP request only if still connected.
                            new AlertDialog.Builder(ForgotActivity.this)
                                    .setTitle(getString(R.string.dialog_attention))
                                    .setMessage(getString(R.string.dialog_reset_password))
                                    .setCancelable(false)
                                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                            if (cd.isConnectingToInternet()) {
                                                generate_otp();
                                            } else {
                                                Toast.makeText(ForgotActivity.this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    })
                                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(ForgotActivity.this, LoginActivity.class);
                                            startActivity(intent);
                                            finish();
                                        }
                                    })
                                    .setIcon(R.drawable.clients).show();
                        }
                    }
                } else {
                    Toast.makeText(ForgotActivity.this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Up navigation opens the login screen and finishes, and the item is then still passed to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if ((item.getItemId() == android.R.id.home)) {
            startActivity(new Intent(ForgotActivity.this, LoginActivity.class));
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * user comes from the adapter view, while user_type and user_code read sp_user directly; they
     * agree because sp_user is the only view given this listener.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
    {
        user = parent.getItemAtPosition(pos).toString();

        // user_type keeps the visible label, which is forwarded as the "user_type" extra.
        // user_code keeps the numeric code sent to the server.
        user_type = (String) sp_user.getSelectedItem();

        user_code = user_type_code[sp_user.getSelectedItemPosition()];

    }

    public void onNothingSelected(AdapterView<?> parent) {
        // Another interface callback
    }


    /**
     * The mobile number and user code are read in getParams when Volley sends, so they are the
     * values held at that moment; any Volley failure only shows a generic toast.
     */
    public void generate_otp() {
        // The request value "reset_password" tells the OTP endpoint what the code is for.
        StringRequest request = new StringRequest(Request.Method.POST, ConstValue.JSON_GENERATE_OTP, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                showJSONforOtp(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(ForgotActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                params.put(KEY_MOBILE_NO, number);
                params.put(KEY_USER_CODE, user_code);
                params.put(KEY_REQUEST, "reset_password");

                return params;
            }
        };
        // Created on the first request and reused by later taps; onDestroy stops it.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(request);
    }

    /**
     * On "success" the token from "data" goes to ConfirmOtp with the number and the account type,
     * the phone field is cleared, and this activity finishes, so returning doesn't land here.
     * "error" shows the server's text, any other value shows a generic toast, and malformed JSON
     * is only printed.
     */
    private void showJSONforOtp(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);

            if (jsonObject.getString("response").equalsIgnoreCase("success")) {

                token = jsonObject.getString("data");
                txtPhone.setText("");

                Intent intent = new Intent(ForgotActivity.this, ConfirmOtp.class);
                intent.putExtra("mobile", number);
                intent.putExtra("user_code", user_code);
                intent.putExtra("token", token);
                intent.putExtra("user_type", user_type);
                intent.putExtra("flag", "forgot");
                startActivity(intent);
                finish();
            } else if (jsonObject.getString("response").equalsIgnoreCase("error")) {
                Toast.makeText(ForgotActivity.this, jsonObject.getString("data"), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(ForgotActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Back opens the login screen and finishes this activity instead of returning to whatever
     * screen launched it.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(ForgotActivity.this, LoginActivity.class));

        finish();
        super.onBackPressed();
    }

    /**
     * The queue exists only if an OTP was requested; stopping it halts its dispatcher threads.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }
}
