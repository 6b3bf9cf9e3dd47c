package com.quaveto;

import Config.ConstValue;

import android.content.Intent;
import android.os.Bundle;

/** The admin's thread with a merchant (ChatWithMerchantFragment's pick): the merchant is the store, the admin its peer. */
public class ChatAdminMerchant extends ChatWithMerchant {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        intent.putExtra("flag", "admin").putExtra("store_id", intent.getStringExtra("merchant_id"))
                .putExtra("user_id", getSharedPreferences(ConstValue.MAIN_PREF, MODE_PRIVATE).getString("userid", ""))
                .putExtra("user_gcm_c", intent.getStringExtra("gcm_key"));
        super.onCreate(savedInstanceState);
    }
}
