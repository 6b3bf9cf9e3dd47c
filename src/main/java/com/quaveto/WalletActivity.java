package com.quaveto;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import adapters.WalletPager;

/**
 * The wallet: WalletPager's three tabs (pay, send, request). A money request or a top-up opens it
 * with "code", "name", "mobile", "amount" and "flag" for the send tab; QrScannerActivity opens it
 * with "scan" "1" and the payee's "name", "mobile" and "user_id" for the pay tab.
 */
public class WalletActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        Intent intent = getIntent();

        Bundle send = new Bundle();
        for (String key : new String[]{"code", "name", "mobile", "amount", "flag"}) {
            send.putString(key, intent.getStringExtra(key));
        }
        Bundle pay = new Bundle();
        pay.putString("scan", "1".equals(intent.getStringExtra("scan")) ? "1" : "0");
        for (String key : new String[]{"name", "mobile", "user_id"}) {
            pay.putString(key, intent.getStringExtra(key));
        }

        ViewPager pager = (ViewPager) findViewById(R.id.wallet_pager);
        pager.setAdapter(new WalletPager(getSupportFragmentManager(), 3, send, pay, this));
    }
}
