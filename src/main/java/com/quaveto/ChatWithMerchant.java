/*
 * Turns the launching intent into the arguments bundle for a one-page ChatPager, choosing one of
 * three shapes by the intent's flag. AdminClientChat and ChatAdminMerchant subclass it and rewrite
 * the intent's extras before calling this onCreate, so their values must be in place before super
 * runs. The bundle's own flag ("chatbundleclient", "chatbundleadmin" or "chatbundlemerchant")
 * names which shape it carries.
 */
package com.quaveto;

import Config.ConstValue;

import adapters.ChatPager;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import util.ObjectSerializer;

/**
 * One chat thread in OrderonChatFragment. The intent's flag says whose: "customer" (a client with a
 * store and a category picked), "admin" (support with a store's client), none (a merchant with a client).
 */
public class ChatWithMerchant extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_with_merchant);
        Intent intent = getIntent();
        String flag = intent.getStringExtra("flag");
        SharedPreferences settings = getSharedPreferences(ConstValue.MAIN_PREF, MODE_PRIVATE);

        Bundle bundle = new Bundle();
        bundle.putString("store_name", intent.getStringExtra("store_name"));
        // The flag may be null. Calling equals on the literal avoids a NullPointerException and
        // sends a null flag to the merchant branch.
        if ("customer".equals(flag)) {
            bundle.putString("flag", "chatbundleclient");
            bundle.putString("merchant_id", intent.getStringExtra("merchant_id"));
            bundle.putString("user_id", settings.getString("userid", ""));
            bundle.putString("user_name", settings.getString("user_name", ""));
            // Starting from an empty list means a failed read still yields zero categories.
            ArrayList<HashMap<String, String>> categories = new ArrayList<HashMap<String, String>>();
            try {
                // The category list is kept in MAIN_PREF as a serialized string under
                // "categoryname". When that key is absent, the default is the serialized empty
                // list, so an empty list comes back.
                categories = (ArrayList<HashMap<String, String>>) ObjectSerializer.deserialize(settings.getString("categoryname",
                        ObjectSerializer.serialize(categories)));
            } catch (IOException e) {
                // On IOException the empty list remains, and the bundle carries zero-length
                // arrays.
                e.printStackTrace();
            }
            // names[i] and ids[i] describe the same category; for example, an entry {name: A, id:
            // 7} at index 0 gives names[0] = "A" and ids[0] = "7".
            String[] names = new String[categories.size()];
            String[] ids = new String[categories.size()];
            for (int i = 0; i < categories.size(); i++) {
                names[i] = categories.get(i).get("name");
                ids[i] = categories.get(i).get("id");
            }
            bundle.putStringArray("strArr", names);
            bundle.putStringArray("strArrid", ids);
            // Both positions travel as strings, not ints; an intent lacking them sends "0".
            bundle.putString("position", String.valueOf(intent.getIntExtra("position", 0)));
            bundle.putString("product_position", String.valueOf(intent.getIntExtra("product_position", 0)));
        } else {
            if ("admin".equals(flag)) {
                bundle.putString("flag", "chatbundleadmin");
                bundle.putString("store_id", intent.getStringExtra("store_id"));
            } else {
                bundle.putString("flag", "chatbundlemerchant");
                bundle.putString("user_id", settings.getString("userid", ""));
            }
            // Both the admin and the merchant shapes carry the store's GCM code and the selected
            // peer's id, name, code and GCM code, taken from user_id and the intent's *_c extras.
            bundle.putString("store_gcm", intent.getStringExtra("store_gcm"));
            bundle.putString("chat_selected_user_id", intent.getStringExtra("user_id"));
            bundle.putString("chat_selected_user_name", intent.getStringExtra("user_name_c"));
            bundle.putString("chat_selected_user_code", intent.getStringExtra("user_code_c"));
            bundle.putString("chat_selected_user_gcm", intent.getStringExtra("user_gcm_c"));
        }
        ((ViewPager) findViewById(R.id.pager)).setAdapter(new ChatPager(getSupportFragmentManager(), 1, bundle));
    }
}
