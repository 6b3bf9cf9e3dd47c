/*
 * Collects the delivery details, then starts payment for the whole cart. On tap it validates the
 * six fields and stores them in MAIN_PREF. It then groups the cart items by merchant with a total
 * per merchant, and sends those as two comma-joined lists together with the total and the intent's
 * discount values.
 */
package com.quaveto;

import Config.ConstValue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import fragments.MyCart;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * The delivery address (kept as MAIN_PREF order_*, which PayUBizPayment sends with the order) and
 * the total to pay: "ordertotal" after a cashback tier, else "original_order_total". Pays through
 * PayUBizPayment with flag "placeorder".
 */
public class CheckoutActivity extends AppCompatActivity {

    /**
     * FIELDS[i] and KEYS[i] pair up: the view at index i is stored under the key at index i, so
     * both arrays must keep the same order and length.
     */
    static final int[] FIELDS = {R.id.et_order_name, R.id.et_order_phone, R.id.et_order_email,
            R.id.et_order_address, R.id.et_order_city, R.id.et_order_zipcode};
    static final String[] KEYS = {"order_name", "order_phone", "order_email", "order_address", "order_city", "order_zipcode"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout);
        final Intent intent = getIntent();
        // The inner default applies only when "ordertotal" is absent. For example, no ordertotal
        // and an original_order_total of 250.0 gives 250.0; if neither extra is present, the total
        // is 0.0.
        final double total = intent.getDoubleExtra("ordertotal", intent.getDoubleExtra("original_order_total", 0.00));
        ((TextView) findViewById(R.id.tv_checkout_total)).setText(getString(R.string.wallet_rs) + total);

        findViewById(R.id.btn_place_order).setOnClickListener(v -> {
            SharedPreferences settings = getSharedPreferences(ConstValue.MAIN_PREF, MODE_PRIVATE);
            SharedPreferences.Editor order = settings.edit();
            // Values are put one by one but written only by the commit below. A blank field
            // returns first, so nothing is saved unless all six are filled.
            for (int i = 0; i < FIELDS.length; i++) {
                String value = ((EditText) findViewById(FIELDS[i])).getText().toString().trim();
                if (value.equals("")) {
                    Toast.makeText(this, getString(R.string.checkout_fill_all), Toast.LENGTH_SHORT).show();
                    return;
                }
                order.putString(KEYS[i], value);
            }
            order.commit();

            // Each merchant of the cart with the total of its items, in like order.
            LinkedHashMap<String, Double> merchants = new LinkedHashMap<String, Double>();
            // For example, items of merchant 4 totalling 100 and 50 plus one of merchant 9
            // totalling 30 give {4: 150.0, 9: 30.0}.
            for (HashMap<String, String> item : new MyCart(this).get_items()) {
                Double sum = merchants.get(item.get("merchant_id"));
                merchants.put(item.get("merchant_id"), (sum == null ? 0 : sum) + MyCart.get_item_total(item));
            }
            Intent pay = new Intent(this, PayUBizPayment.class);
            pay.putExtra("flag", "placeorder");
            pay.putExtra("final_total_price", total);
            pay.putExtra("userid", settings.getString("userid", ""));
            // The two joined strings line up by index, because a LinkedHashMap yields keys and
            // values in the same insertion order. The example above sends "4,9" and "150.0,30.0".
            pay.putExtra("merchant_id", TextUtils.join(",", merchants.keySet()));
            pay.putExtra("merchant_total", TextUtils.join(",", merchants.values()));
            pay.putExtra("discount_val", intent.getDoubleExtra("discount", 0.00));
            pay.putExtra("dis", intent.getDoubleExtra("dis", 0.00));
            startActivity(pay);
        });
    }
}
