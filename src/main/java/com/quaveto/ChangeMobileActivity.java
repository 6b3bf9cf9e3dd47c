package com.quaveto;

import Config.ConstValue;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

/**
 * MainActivity's "Change mobile": asks for the new number and has an OTP sent for it; ConfirmOtp
 * (flag "change_mobile") then moves the account to that number.
 */
public class ChangeMobileActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_mobile);
        final EditText txtPhone = (EditText) findViewById(R.id.et_new_mobile);
        final SharedPreferences settings = getSharedPreferences(ConstValue.MAIN_PREF, MODE_PRIVATE);

        findViewById(R.id.btn_send_otp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cmobile = OtpRequest.typedMobile(ChangeMobileActivity.this, txtPhone);
                if (cmobile != null) {
                    OtpRequest.send(ChangeMobileActivity.this, "change_mobile", settings.getString("user_mobile", null),
                            cmobile, settings.getString("user_code", null));
                }
            }
        });
    }
}
