/*
 * Builds the merchant home screen. The launching intent's "notification_flag" and "admin_gcm"
 * extras are copied into a bundle for the two-page MerchantPager. Three buttons open the orders
 * list, open the notifications screen, or hand this activity to MainActivity.logout. Each onCreate
 * also stores this instance in the static mactivity.
 */
package com.quaveto;

import adapters.MerchantPager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

/** The merchant's home: its chats with clients and with support (MerchantPager), its orders, notifications, logout. */
public class MerchantActivity extends AppCompatActivity {

    /** The running merchant home. */
    public static Activity mactivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant);
        // Each new onCreate overwrites mactivity, so it holds the most recently created merchant
        // home.
        mactivity = this;

        Bundle bundle = new Bundle();
        // getStringExtra returns null for a missing extra, so the pager's bundle then holds null
        // under that key.
        bundle.putString("notification_flag", getIntent().getStringExtra("notification_flag"));
        bundle.putString("admin_gcm", getIntent().getStringExtra("admin_gcm"));
        ((ViewPager) findViewById(R.id.pager)).setAdapter(new MerchantPager(getSupportFragmentManager(), bundle, 2, this));

        findViewById(R.id.btn_orders).setOnClickListener(v -> startActivity(new Intent(this, MerchantOrdersActivity.class)));
        findViewById(R.id.btn_notifications).setOnClickListener(v -> startActivity(new Intent(this, NotificationFrgActivity.class)));
        findViewById(R.id.btn_logout).setOnClickListener(v -> MainActivity.logout(this));
    }
}
