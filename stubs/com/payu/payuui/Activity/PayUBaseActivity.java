/*
 * Stand-in for PayU's payment screen (com.payu.payuui), which can't be had here. Billing is not
 * rebuilt: it answers unpaid (RESULT_CANCELED). Only a test may set it to paid; then it does what
 * the gateway does after a payment: it posts the transaction to the payment's success URL (surl)
 * and answers RESULT_OK with the server's reply.
 */
package com.payu.payuui.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.payu.india.Model.PaymentParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class PayUBaseActivity extends Activity {

    private static boolean paid;

    /** For tests only: whether the payments that follow go through. */
    public static void setPaid(boolean value) {
        paid = value;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!paid) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        final PaymentParams params = (PaymentParams) getIntent().getSerializableExtra("payment_params");
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... nothing) {
                try {
                    byte[] form = ("txnid=" + URLEncoder.encode(params.getTxnId(), "UTF-8") + "&amount="
                            + URLEncoder.encode(params.getAmount(), "UTF-8") + "&status=success").getBytes("UTF-8");
                    HttpURLConnection conn = (HttpURLConnection) new URL(params.getSurl()).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    conn.setDoOutput(true);
                    conn.getOutputStream().write(form);
                    InputStream in = conn.getInputStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        body.write(buffer, 0, n);
                    }
                    in.close();
                    return body.toString("UTF-8");
                } catch (IOException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String reply) {
                setResult(reply == null ? RESULT_CANCELED : RESULT_OK, new Intent().putExtra("payu_response", reply));
                finish();
            }
        }.execute();
    }
}
