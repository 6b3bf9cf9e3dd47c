package com.quaveto;

import android.os.Bundle;

/**
 * The admin's thread with a client who wrote to support (ChatListAdminClientAdapter's row): the admin is the owner.
 * The row has no store: the app's name stands for it (the welcome line, the client's notification title).
 */
public class AdminClientChat extends ChatWithMerchant {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("flag", "admin").putExtra("store_id", getIntent().getStringExtra("admin_id"))
                .putExtra("store_name", getString(R.string.app_name));
        super.onCreate(savedInstanceState);
    }
}
