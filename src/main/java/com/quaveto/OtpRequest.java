package com.quaveto;

import Config.ConstValue;

import android.app.Activity;
import android.content.Intent;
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
 * Asks the back end to send an OTP (JSON_GENERATE_OTP) for sign-up or a change of mobile, and opens
 * ConfirmOtp with the returned token and "flag" = the request, as ForgotActivity does for a reset.
 */
class OtpRequest {

    /**
     * The number typed in the field without "+91", spaces and hyphens; null when it is empty (the
     * field says so) or not ForgotActivity's 10 digits starting with 7, 8 or 9 (a toast says so).
     */
    static String typedMobile(Activity from, EditText field) {
        String number = field.getText().toString();
        if (number.length() == 0) {
            field.setError(from.getString(R.string.edittext_enter_phone_error));
            return null;
        }
        number = number.replace("+91", "").replace(" ", "").replace("-", "");
        if (!number.matches("^[789]\\d{9}$")) {
            Toast.makeText(from, from.getString(R.string.dialog_enter_number_again), Toast.LENGTH_SHORT).show();
            field.setText("");
            return null;
        }
        return number;
    }

    /**
     * Posts mobile, user_code and request ("register" or "change_mobile", whose new number is
     * cmobile, else null); on success opens ConfirmOtp with those, the token and flag = request,
     * and finishes from. The server's refusal is shown as sent.
     */
    static void send(final Activity from, final String request, final String mobile, final String cmobile, final String user_code) {
        if (!new ConnectionDetector(from).isConnectingToInternet()) {
            Toast.makeText(from, from.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            return;
        }
        StringRequest otpRequest = new StringRequest(Request.Method.POST, ConstValue.JSON_GENERATE_OTP, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("response").equalsIgnoreCase("success")) {
                        Intent intent = new Intent(from, ConfirmOtp.class);
                        intent.putExtra("mobile", mobile);
                        intent.putExtra("cmobile", cmobile);
                        intent.putExtra("user_code", user_code);
                        intent.putExtra("token", jsonObject.getString("data"));
                        intent.putExtra("flag", request);
                        from.startActivity(intent);
                        from.finish();
                    } else {
                        Toast.makeText(from, jsonObject.getString("data"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(from, from.getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("mobile", mobile);
                if (cmobile != null) {
                    params.put("cmobile", cmobile);
                }
                params.put("user_code", user_code);
                params.put("request", request);
                return params;
            }
        };
        RequestQueue requestQueue = Volley.newRequestQueue(from);
        requestQueue.add(otpRequest);
    }
}
