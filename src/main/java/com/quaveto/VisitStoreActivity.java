/*
 * Copies the store's details from the launching intent into a single bundle and hands it to the
 * three-page StoresPager. Several keys are renamed on the way. A fixed "flag" value is added
 * alongside the store details.
 */
package com.quaveto;

import adapters.StoresPager;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

/** One store: About, Chat and Menu tabs, all given the store's details from StoreAdapter's extras. */
public class VisitStoreActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visit_store);
        Intent intent = getIntent();

        Bundle bundle = new Bundle();
        bundle.putString("store_name", intent.getStringExtra("store_name"));
        bundle.putString("store_type", intent.getStringExtra("store_type"));
        // Keys are renamed here: "address" becomes "store_address", "city" becomes "store_city",
        // and below "image" becomes "Store_image" with a capital S.
        bundle.putString("store_address", intent.getStringExtra("address"));
        bundle.putString("store_city", intent.getStringExtra("city"));
        bundle.putString("statezip", intent.getStringExtra("statezip"));
        bundle.putString("country", intent.getStringExtra("country"));
        bundle.putString("phone", intent.getStringExtra("phone"));
        bundle.putString("email", intent.getStringExtra("email"));
        bundle.putString("Store_image", intent.getStringExtra("image"));
        bundle.putString("merchant_id", intent.getStringExtra("merchant_id"));
        bundle.putString("store_gcm_code", intent.getStringExtra("store_gcm_code"));
        // The flag is always "chatbundleclient"; it is never taken from the intent.
        bundle.putString("flag", "chatbundleclient");

        ((ViewPager) findViewById(R.id.pager)).setAdapter(new StoresPager(getSupportFragmentManager(), 3, bundle, this));
    }
}
