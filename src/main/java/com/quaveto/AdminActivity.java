package com.quaveto;

import adapters.AdminPager;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

/** The admin's home (AdminPager): the stores' client chats (with Logout), a chat with a merchant, the clients' support chats. */
public class AdminActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin);
        ((ViewPager) findViewById(R.id.pager)).setAdapter(new AdminPager(getSupportFragmentManager(), new Bundle(), 3, this));
    }
}
