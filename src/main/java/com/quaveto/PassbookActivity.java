package com.quaveto;

import adapters.PassbookPager;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

/** The client's passbook: all, paid, received and added entries, one tab each. */
public class PassbookActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passbook);
        ViewPager pager = (ViewPager) findViewById(R.id.pager_passbook);
        pager.setAdapter(new PassbookPager(getSupportFragmentManager(), 4, this));
    }
}
