/*
 * Single-button screen: the tap reads the amount field and, unless it is empty, starts the payment
 * screen with the logged-in user's id from MAIN_PREF. This screen stays on the back stack beneath
 * the payment.
 */
package com.quaveto;

import Config.ConstValue;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/** Adds money to the wallet: the amount typed goes to PayUBizPayment with flag "addbalance". */
public class AddWalletBalance extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_wallet_balance);
        final EditText et_add_amount = (EditText) findViewById(R.id.et_add_amount);
        findViewById(R.id.bt_add_money).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String amount = et_add_amount.getText().toString();
                // Only an empty field is refused. The amount is passed on as unparsed text, so any
                // other value, such as "0", reaches PayUBizPayment as typed.
                if (amount.equalsIgnoreCase("")) {
                    Toast.makeText(AddWalletBalance.this, getString(R.string.please_enter_amount), Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent pay = new Intent(AddWalletBalance.this, PayUBizPayment.class);
                pay.putExtra("flag", "addbalance");
                pay.putExtra("amount", amount);
                // Sends "" when MAIN_PREF holds no userid.
                pay.putExtra("userid", getSharedPreferences(ConstValue.MAIN_PREF, MODE_PRIVATE).getString("userid", ""));
                startActivity(pay);
            }
        });
    }
}
