package com.quaveto;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import fragments.ChatWithClientFragment;

/** A store's client chats as the admin sees them: ChatWithClientFragment reads user_id, store_name and flag from this intent. */
public class ChatListWithClients extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ChatWithClientFragment()).commit();
        }
    }
}
