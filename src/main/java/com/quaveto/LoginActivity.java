/*
 * Decides the first screen and runs sign-in. A stored user goes straight to a home chosen by
 * user_code. Otherwise the form is shown, permissions are asked on first launch, and three buttons
 * are wired: login posts mobile and password to JSON_LOGIN through Volley, sign-up sends a
 * registration OTP through OtpRequest, and forgot opens ForgotActivity. A successful login
 * response is unpacked into MAIN_PREF before openHome, so later screens read the user from there.
 */
package com.quaveto;

import Config.ConstValue;
import adapters.PrefManager;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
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
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util.ConnectionDetector;
import util.ObjectSerializer;

/**
 * The launcher. It logs a user in with mobile and password, keeps the user's details in MAIN_PREF
 * and opens the home of the user's role; a user already logged in goes to that home at once.
 */
public class LoginActivity extends AppCompatActivity {

    public SharedPreferences settings;
    public ConnectionDetector cd;
    EditText txtPhone, txtPassword;
    Button btn_login;
    /**
     * These are set from the form just before login(), and read again when Volley builds the
     * request body.
     */
    String number, password;
    /**
     * Created on the first login attempt and stopped in onDestroy.
     */
    RequestQueue requestQueue;

    public static final String KEY_MOBILE_NO = "mobile";
    public static final String KEY_PASSWORD = "password";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = getSharedPreferences(ConstValue.MAIN_PREF, Context.MODE_PRIVATE);
        // The presence of userid marks a logged-in user; a missing user_code defaults to "1", the
        // client home.
        if (settings.getString("userid", null) != null) {
            openHome(settings.getString("user_code", "1"));
            // Returns before setContentView, so none of the views or listeners below exist on this
            // path; openHome has already finished the activity.
            return;
        }
        setContentView(R.layout.activity_login);
        if (new PrefManager(this).isFirstTimeLaunch()) {
            askPermissions();
        }
        cd = new ConnectionDetector(this);
        txtPhone = (EditText) findViewById(R.id.edit_mobile);
        txtPassword = (EditText) findViewById(R.id.edit_password);
        btn_login = (Button) findViewById(R.id.btn_login);

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: connectivity first, then a blank password when a mobile
                // was typed, then typedMobile. login runs only when typedMobile returns a number
                // rather than null.
                if (!cd.isConnectingToInternet()) {
                    Toast.makeText(LoginActivity.this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                } else if (txtPhone.getText().toString().length() > 0 && txtPassword.getText().toString().length() == 0) {
                    txtPassword.setError(getString(R.string.edittext_enter_password_error));
                } else if ((number = OtpRequest.typedMobile(LoginActivity.this, txtPhone)) != null) {
                    password = txtPassword.getText().toString();
                    login();
                }
            }
        });
        findViewById(R.id.btn_forgot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, ForgotActivity.class));
                // finish() removes the login screen, so it does not sit beneath ForgotActivity.
                finish();
            }
        });
        findViewById(R.id.btn_sign_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobile = OtpRequest.typedMobile(LoginActivity.this, txtPhone);
                if (mobile != null) {
                    // The user types' positions 0 and 1 are user codes "1" and "2", as in ForgotActivity.
                    int type = ((Spinner) findViewById(R.id.sp_user_type)).getSelectedItemPosition();
                    // A registration has no second number, so null takes the slot that
                    // ChangeMobileActivity fills with the new mobile.
                    OtpRequest.send(LoginActivity.this, "register", mobile, null, String.valueOf(type + 1));
                }
            }
        });
    }

    /** On first launch: asks for the app's runtime permissions; the answer marks the first launch done. */
    void askPermissions() {
        // Dexter reports all three permissions in one callback. The first-launch flag is cleared
        // whether the user grants or denies them, so the request is not repeated on later
        // launches.
        Dexter.withActivity(this)
                .withPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECEIVE_SMS)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        new PrefManager(LoginActivity.this).setFirstTimeLaunch(false);
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Goes straight on to the system dialog without showing a rationale.
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    public void login() {
        // Posts a form body. Volley calls getParams when it builds that body and reads number and
        // password at that moment.
        StringRequest loginRequest = new StringRequest(Request.Method.POST, ConstValue.JSON_LOGIN, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                showJSONforLogin(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every network or HTTP error gives the same generic toast; the error's content is
                // not shown.
                Toast.makeText(LoginActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put(KEY_MOBILE_NO, number);
                params.put(KEY_PASSWORD, password);
                return params;
            }
        };
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(loginRequest);
    }

    private void showJSONforLogin(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // The "response" field decides the outcome: "success" stores the user, "error" shows
            // the server's "data" text, and anything else shows a generic message. A missing key
            // throws JSONException, which is only logged, so the user sees nothing.
            if (jsonObject.getString("response").equalsIgnoreCase("success")) {
                // Only the first element of the "data" array is used.
                JSONObject user = jsonObject.getJSONArray("data").getJSONObject(0);
                JSONObject site = jsonObject.getJSONObject("settings");
                HashMap<String, String> site_settings = new HashMap<String, String>();
                // The map's keys are the text of these string resources, so they follow the app's
                // current language rather than fixed names.
                site_settings.put(getString(R.string.placeorderactivity_max_purchase_order), site.getString("max_purchase_order"));
                site_settings.put(getString(R.string.placeorderactivity_delivery_charge), site.getString("delivery_charge"));

                String user_code = user.getString("user_code");
                // Any getString here throws on a missing key before commit, so an incomplete
                // response stores nothing.
                SharedPreferences.Editor editor = settings.edit()
                        .putString("userid", user.getString("id"))
                        .putString("user_name", user.getString("name"))
                        .putString("user_email", user.getString("email"))
                        .putString("user_mobile", user.getString("mobile"))
                        .putString("user_code", user_code)
                        .putString("user_reg_date", user.getString("reg_date"))
                        .putString("refer_code", user.getString("refer_code"))
                        .putString("site_settings", ObjectSerializer.serialize(site_settings));
                // Merchants also store store_name and gcm_code. A merchant response lacking either
                // aborts the whole login in the catch below.
                if (user_code.equals("2")) {
                    editor.putString("store_name", user.getString("store_name"))
                            .putString("merchant_gcm", user.getString("gcm_code"));
                }
                // commit writes before openHome, so the home started next finds the stored values.
                editor.commit();
                openHome(user_code);
            } else if (jsonObject.getString("response").equalsIgnoreCase("error")) {
                Toast.makeText(LoginActivity.this, jsonObject.getString("data"), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(LoginActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException | IOException e) {
            e.printStackTrace();
        }
    }

    /** Opens the home of the role: "1" client, "2" merchant, "3" admin. */
    void openHome(String user_code) {
        // Any code other than "2" or "3", including an unknown one, opens the client home.
        startActivity(new Intent(this, user_code.equals("2") ? MerchantActivity.class
                : user_code.equals("3") ? AdminActivity.class : MainActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The queue is null when no login was attempted, including the early return for a stored
        // user.
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }
}
