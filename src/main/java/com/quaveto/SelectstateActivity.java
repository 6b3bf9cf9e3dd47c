package com.quaveto;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import adapters.StateAdapter;

/**
 * The circle (region) for a plan search; a tap opens OfferActivity. A recharge form opens it with
 * "code", "ocode", "mobilenum" and "mobile"; the operator grid with "ocode_ad" in place of "ocode".
 */
public class SelectstateActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectstate);
        Intent intent = getIntent();
        String ocode = intent.hasExtra("ocode_ad") ? intent.getStringExtra("ocode_ad") : intent.getStringExtra("ocode");

        RecyclerView list = (RecyclerView) findViewById(R.id.state_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new StateAdapter(this, intent.getStringExtra("code"), ocode,
                intent.getStringExtra("mobilenum"), intent.getStringExtra("mobile")));
    }
}
