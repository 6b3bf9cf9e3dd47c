/*
 * Client home screen. Most buttons start a feature screen. Talk-to-support swaps
 * TalkToSupportFragment into the support container in place, and logout wipes both preference
 * files and returns to login. On create the screen also publishes itself in the static activity
 * field.
 */
package com.quaveto;

import Config.ConstValue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import fragments.TalkToSupportFragment;

/** The client's home: one entry for each part of the app. */
public class MainActivity extends AppCompatActivity {

    /** The running home, which later screens finish when they open a fresh one. */
    public static Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Set on every create, so the field points at the most recently created home.
        activity = this;

        findViewById(R.id.btn_recharge).setOnClickListener(v -> startActivity(new Intent(this, RechargeActivity.class)));
        findViewById(R.id.btn_wallet).setOnClickListener(v -> startActivity(new Intent(this, WalletActivity.class)));
        findViewById(R.id.btn_stores).setOnClickListener(v -> startActivity(new Intent(this, StoresActivity.class)));
        findViewById(R.id.btn_chat).setOnClickListener(v -> startActivity(new Intent(this, ClientChatActivity.class)));
        findViewById(R.id.btn_cart).setOnClickListener(v -> startActivity(new Intent(this, ViewcartActivity.class)));
        findViewById(R.id.btn_passbook).setOnClickListener(v -> startActivity(new Intent(this, PassbookActivity.class)));
        findViewById(R.id.btn_notifications).setOnClickListener(v -> startActivity(new Intent(this, NotificationFrgActivity.class)));
        findViewById(R.id.btn_invite).setOnClickListener(v -> startActivity(new Intent(this, InviteActivity.class)));
        findViewById(R.id.btn_change_mobile).setOnClickListener(v -> startActivity(new Intent(this, ChangeMobileActivity.class)));
        // replace keeps a single support fragment however often the button is tapped. The
        // transaction is not added to the back stack, so Back leaves the screen rather than
        // removing the fragment.
        findViewById(R.id.btn_talk_to_support).setOnClickListener(v -> getSupportFragmentManager().beginTransaction().replace(R.id.support_container, new TalkToSupportFragment()).commit());
        findViewById(R.id.btn_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout(MainActivity.this);
            }
        });
    }

    /** Forgets the user and the cart, and goes back to the login screen. */
    static void logout(Activity from) {
        // Clearing MAIN_PREF removes userid, which LoginActivity checks, so the next start shows
        // the login form; CART_PREF is cleared so the cart starts empty for the next login.
        from.getSharedPreferences(ConstValue.MAIN_PREF, Context.MODE_PRIVATE).edit().clear().commit();
        from.getSharedPreferences(ConstValue.CART_PREF, Context.MODE_PRIVATE).edit().clear().commit();
        // The application context keeps the toast independent of the activity being finished.
        Toast.makeText(from.getApplicationContext(), from.getString(R.string.mainactivity_logout_sucessfull), Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(from, LoginActivity.class);
        // CLEAR_TOP acts only if a LoginActivity is already in the task. LoginActivity finishes
        // after opening a home, so normally none is there, and finish() below removes the calling
        // screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        from.startActivity(intent);
        from.finish();
    }
}
