package com.quaveto;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import adapters.Pager;

/**
 * Recharge: Pager's four tabs (mobile, DTH, data card, electricity). A plan picked in OfferActivity
 * reopens it with "amount", "mobile" ("mobile" or "datacard"), "ocode" and "mobilenum", which the
 * mobile and data-card tabs read to fill their forms; "datacard" opens on the data-card tab.
 */
public class RechargeActivity extends AppCompatActivity {

    /** The running recharge screen, which OfferAdapter finishes before it opens a filled one. */
    public static Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        activity = this;
        Intent intent = getIntent();

        Bundle bundle = intent.getExtras() == null ? new Bundle() : intent.getExtras();

        ViewPager pager = (ViewPager) findViewById(R.id.recharge_pager);
        pager.setAdapter(new Pager(getSupportFragmentManager(), 4, bundle, this));
        if ("datacard".equals(intent.getStringExtra("mobile"))) {
            pager.setCurrentItem(2);
        }
    }
}
