/*
 * onCreate copies mobile, user_code and token from the launching intent into fields. The sign-up
 * button checks connectivity, name, email, password and confirmation in that order and stops at
 * the first failure. Only when every check passes does it call register(). register lazily creates
 * one RequestQueue shared by later taps, and onDestroy stops it. The server's "response" field
 * decides between going to LoginActivity and toasting its "data" text.
 */
package com.quaveto;

import Config.ConstValue;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Patterns;
import android.view.View;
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

import org.json.JSONException;
import org.json.JSONObject;

import util.ConnectionDetector;

/**
 * Last step of sign-up: ConfirmOtp opens it with the confirmed mobile, user_code and token. It takes
 * a name, an email, a password (EnterNewPassword's rule) twice and an optional refer code, registers
 * the user with JSON_REGISTER and goes back to login.
 */
public class SignUpActivity extends AppCompatActivity {

    EditText et_name, et_email, et_password, et_confirm_password, et_refer_code;
    String mobile, user_code, token;
    /**
     * Null until the first register() call, then reused for every later attempt.
     */
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        et_name = (EditText) findViewById(R.id.et_name);
        et_email = (EditText) findViewById(R.id.et_email);
        et_password = (EditText) findViewById(R.id.et_password);
        et_confirm_password = (EditText) findViewById(R.id.et_confirm_password);
        et_refer_code = (EditText) findViewById(R.id.et_refer_code);

        // These values are read once here, and getParams sends them unchanged on every attempt.
        mobile = getIntent().getStringExtra("mobile");
        user_code = getIntent().getStringExtra("user_code");
        token = getIntent().getStringExtra("token");

        findViewById(R.id.btn_sign_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read once and used for the length, rule and match checks below.
                String password = et_password.getText().toString();
                // Connectivity is checked first, so without a network no field errors appear.
                if (!new ConnectionDetector(SignUpActivity.this).isConnectingToInternet()) {
                    Toast.makeText(SignUpActivity.this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                } else if (et_name.getText().toString().trim().length() == 0) {
                    et_name.setError(getString(R.string.sign_up_enter_name));
                } else if (!Patterns.EMAIL_ADDRESS.matcher(et_email.getText().toString()).matches()) {
                    et_email.setError(getString(R.string.sign_up_enter_valid_email));
                } else if (password.length() < 8 || !EnterNewPassword.isValidPassword(password)) {
                    et_password.setError(getString(R.string.sign_up_enter_valid_password));
                } else if (!password.equals(et_confirm_password.getText().toString())) {
                    Toast.makeText(SignUpActivity.this, getString(R.string.new_pwd_con_pwd_length_compare), Toast.LENGTH_SHORT).show();
                } else {
                    // getParams reads the text fields again when Volley builds the body, not at
                    // this tap.
                    register();
                }
            }
        });
    }

    void register() {
        StringRequest registerRequest = new StringRequest(Request.Method.POST, ConstValue.JSON_REGISTER, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // "success" is matched case-insensitively. A reply lacking "response" or
                    // "data" throws and is only logged, so the user sees nothing.
                    if (jsonObject.getString("response").equalsIgnoreCase("success")) {
                        Toast.makeText(SignUpActivity.this, getString(R.string.sign_up_done), Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(SignUpActivity.this, LoginActivity.class));
                        // Finishing removes the form, so Back from login does not return to it.
                        finish();
                    } else {
                        Toast.makeText(SignUpActivity.this, jsonObject.getString("data"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(SignUpActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("mobile", mobile);
                params.put("user_code", user_code);
                // The token from ConfirmOtp is sent under the key user_token.
                params.put("user_token", token);
                params.put("name", et_name.getText().toString().trim());
                params.put("email", et_email.getText().toString());
                params.put("password", et_password.getText().toString());
                // A blank refer code is sent as an empty string.
                params.put("refer_code", et_refer_code.getText().toString().trim());
                return params;
            }
        };
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(registerRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers, but only if register() ever created it.
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }
}
