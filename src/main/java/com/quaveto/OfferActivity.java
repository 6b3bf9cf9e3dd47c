package com.quaveto;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import adapters.OfferPagerAdapter;

/**
 * The plans of an operator in a circle: OfferPagerAdapter's seven plan-type tabs, which read
 * "ocode", "scode", "mobilenum" and "mobile" from the intent's extras.
 */
public class OfferActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offer);
        Intent intent = getIntent();

        Bundle bundle = intent.getExtras() == null ? new Bundle() : intent.getExtras();

        ViewPager pager = (ViewPager) findViewById(R.id.offer_pager);
        pager.setAdapter(new OfferPagerAdapter(getSupportFragmentManager(), 7, bundle, this));
    }
}
