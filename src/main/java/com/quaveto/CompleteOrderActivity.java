/*
 * One screen whose only button returns to the client home.
 */
package com.quaveto;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/** Says the order was placed and leads back to the client home. */
public class CompleteOrderActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_order);
        findViewById(R.id.btn_order_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent home = new Intent(CompleteOrderActivity.this, MainActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP finishes the screens above an existing MainActivity in
                // the task. Without FLAG_ACTIVITY_SINGLE_TOP, that MainActivity is itself
                // recreated.
                home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(home);
                finish();
            }
        });
    }
}
