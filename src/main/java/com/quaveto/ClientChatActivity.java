package com.quaveto;

import adapters.ClientAdminChatPager;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

/** The client's chats: with a store (order on chat) and with the support team, one tab each. */
public class ClientChatActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client_chat);

        Bundle bundle = new Bundle();
        bundle.putString("notification_flag", getIntent().getStringExtra("notification_flag"));
        bundle.putString("admin_gcm", getIntent().getStringExtra("admin_gcm"));
        ((ViewPager) findViewById(R.id.pager)).setAdapter(new ClientAdminChatPager(getSupportFragmentManager(), bundle, 2, this));
    }
}
