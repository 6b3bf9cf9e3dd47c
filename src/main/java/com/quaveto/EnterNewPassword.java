/*
 * Lets the user set a new password once an earlier screen has passed in the mobile number, user
 * code, user type and token as intent extras. onCreate reads those extras and wires the reset
 * button only if a connection is present at that moment. A click runs a chain of field checks and
 * then a confirmation dialog whose Yes button calls reset_password. That method posts the extras
 * and both password fields through a Volley queue that is created lazily, and
 * showJSONforResetPassword turns the reply into a success dialog, the server's error text or a
 * generic failure toast. The queue field is shared between reset_password and onDestroy, which
 * stops it.
 */
package com.quaveto;

import Config.ConstValue;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.ConnectionDetector;

public class EnterNewPassword extends AppCompatActivity
{
    EditText et_new_password,et_confirm_password;
    public ConnectionDetector cd;
    Button bt_reset;
    /**
     * Copied from the launching intent in onCreate, and each is null if that extra was absent;
     * mobile, user_code and token are sent with the reset request, while user_type is only stored.
     */
    String mobile,user_code,user_type,token;

    /**
     * Form field names for the reset endpoint; getParams uses each as a key, so the token extra
     * read as "token" goes out under "user_token".
     */
    public static final String KEY_MOBILE_NO    = "mobile";
    public static final String KEY_USER_CODE    = "user_code";
    public static final String KEY_TOKEN            = "user_token";
    public static final String KEY_NEW_PASSWORD = "new_password";
    public static final String KEY_CONFIRM_PASSWORD = "confirm_password";

    public static final String JSON_ARRAY = "data";

    private JSONArray otp_confirm = null;
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_new_password);

        cd = new ConnectionDetector(EnterNewPassword.this);
        et_new_password = (EditText)findViewById(R.id.et_new_password);
        et_confirm_password = (EditText)findViewById(R.id.et_confirm_password);
        bt_reset = (Button)findViewById(R.id.bt_reset);

        mobile = getIntent().getStringExtra("mobile");
        user_code = getIntent().getStringExtra("user_code");
        user_type = getIntent().getStringExtra("user_type");
        token = getIntent().getStringExtra("token");

        // Connectivity is checked only once, here: if it fails, no click listener is attached and
        // the button does nothing for the life of the screen. The dialog's Yes button checks again
        // before sending.
        if (cd.isConnectingToInternet())
        {
            bt_reset.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {

                    // The checks run in order and only the first failing one is reported, so an
                    // empty confirm field is flagged only after the new password field is
                    // non-empty.
                    if (et_new_password.getText().toString().length() == 0)
                    {
                        et_new_password.setError(getString(R.string.new_password));
                    }
                    else if (et_confirm_password.getText().toString().length() == 0)
                    {
                        et_confirm_password.setError(getString(R.string.confirm_password));
                    }
                    else if ((et_new_password.getText().toString().length() < 8 ) || !isValidPassword(et_new_password.getText().toString()))
                    {
                        et_new_password.setError(getString(R.string.sign_up_enter_valid_password));
                    }
                    else if ((et_confirm_password.getText().toString().length()<8)|| !isValidPassword(et_confirm_password.getText().toString()))
                    {
                        et_confirm_password.setError(getString(R.string.sign_up_enter_valid_password));
                    }
                    else if (!(et_new_password.getText().toString().equals(et_confirm_password.getText().toString())))
                    {
                        Toast.makeText(EnterNewPassword.this, getString(R.string.new_pwd_con_pwd_length_compare), Toast.LENGTH_SHORT)
                                .show();
                    }
                    else
                    {
                        // The dialog can't be dismissed by back or by an outside touch, so the
                        // user must choose; No abandons the reset, opens the login screen and
                        // finishes this activity.
                        new AlertDialog.Builder(EnterNewPassword.this)
                                .setTitle(getString(R.string.dialog_attention))
                                .setMessage(getString(R.string.dialog_reset_password))
                                .setCancelable(false)
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which)
                                    {

                                        if (cd.isConnectingToInternet())
                                        {
                                            reset_password();
                                        }
                                        else
                                        {
                                            Toast.makeText(EnterNewPassword.this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                })
                                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        Intent intent = new Intent(EnterNewPassword.this, LoginActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                })
                                .setIcon(R.drawable.clients).show();
                    }
                }
            });
        }
        else
        {
            Toast.makeText(EnterNewPassword.this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Queues one request whose reply goes to showJSONforResetPassword; any Volley failure, such as
     * a network error, a timeout or an error status, only shows a generic toast and leaves the
     * user on this screen to try again.
     */
    public void reset_password()
    {
        // A POST, so the map from getParams is sent as form fields.
        StringRequest request = new StringRequest(Request.Method.POST, ConstValue.JSON_GET_RESET_PASSWORD ,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        showJSONforResetPassword(response);
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        Toast.makeText(EnterNewPassword.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    }
                }
        )
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {

                Map<String,String> params = new HashMap<String, String>();
                params.put(KEY_MOBILE_NO,mobile);
                params.put(KEY_USER_CODE,user_code);
                params.put(KEY_TOKEN,token);
                params.put(KEY_NEW_PASSWORD,et_new_password.getText().toString());
                params.put(KEY_CONFIRM_PASSWORD,et_confirm_password.getText().toString());

                return params;
            }
        };


        // The screen's one request queue is made on the first call and stopped in onDestroy.
        if (requestQueue == null)
        {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(request);
    }
    /**
     * Expects a JSON object with a string "response". "success" in any case shows a non-cancelable
     * dialog whose button goes to login, "error" shows the server's "data" text, and any other
     * value shows a generic message. A body that isn't JSON or has no "response" throws
     * JSONException, which is only printed, so the user sees nothing.
     */
    private void showJSONforResetPassword(String json)
    {
        try
        {
            JSONObject jsonObject = new JSONObject(json);

            if (jsonObject.getString("response").equalsIgnoreCase("success"))
            {
                new AlertDialog.Builder(EnterNewPassword.this)
                        .setTitle(getString(R.string.password_reset))
                        .setMessage(getString(R.string.new_password_updated))
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {

                                // Finishing right after starting login keeps this screen off the
                                // back stack once the password has changed.
                                Intent intent = new Intent(EnterNewPassword.this, LoginActivity.class);

                                startActivity(intent);
                                finish();

                            }
                        })
                        .setIcon(R.drawable.clients).show();

            }
            else if (jsonObject.getString("response").equalsIgnoreCase("error"))
            {
                Toast.makeText(EnterNewPassword.this, jsonObject.getString("data"), Toast.LENGTH_SHORT).show();


            }
            else
            {
                Toast.makeText(EnterNewPassword.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    //This method for password format validation
    public static boolean isValidPassword(final String password)
    {

        Pattern pattern;
        Matcher matcher;

        // Four lookaheads run from the start of the input: at least one digit, at least one
        // uppercase A–Z letter, at least one of @#$%^&+=!, and no whitespace anywhere; the final
        // part then needs four or more characters. For example "Passw0rd!" passes, while
        // "password1!" fails for lack of an uppercase letter.
        final String PASSWORD_PATTERN = "^(?=.*[0-9])(?=.*[A-Z])(?=.*[@#$%^&+=!])(?=\\S+$).{4,}$";

        // The pattern is compiled again on every call because it is a local variable.
        pattern = Pattern.compile(PASSWORD_PATTERN);
        matcher = pattern.matcher(password);

        // matches() requires the whole input to fit the pattern, so the no-whitespace rule covers
        // every character.
        return matcher.matches();

    }

    /**
     * The queue exists only if a reset was sent; stopping it halts its cache and network
     * dispatcher threads.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (requestQueue != null)
        {
            requestQueue.stop();
        }
    }
}
