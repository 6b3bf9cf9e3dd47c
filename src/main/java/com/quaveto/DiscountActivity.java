/*
 * Shows discount tiers for a cart total and leads on to checkout. When the device is online at
 * creation, the "ordertotal" extra is posted to the server. The reply's data array becomes
 * DiscountModel entries, each with its value and unchecked, in discountModelList. init binds that
 * list to a RecyclerView through DiscountAdapter, together with the total, the price labels and
 * the buy area. Once a reply is parsed, tapping the buy area opens CheckoutActivity with the same
 * total and closes this screen. Offline at creation, only the no-internet panel is shown and no
 * request is sent.
 */
package com.quaveto;

import Config.ConstValue;

import adapters.DiscountAdapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import fragments.MyCart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.ConnectionDetector;

public class DiscountActivity extends AppCompatActivity {

    DiscountAdapter discountAdapter;
    RelativeLayout rl_full, rs_no_internet, rl_buy;
    TextView tv_buyfor, tv_buyfor_with_border, tv_cashback;
    public ConnectionDetector cd;

    /**
     * Read from the intent, defaulting to 0.0. The same value is posted, displayed and passed on
     * to checkout.
     */
    Double ordertotal;
    MyCart cart;

    // Json Variables
    public static final String JSON_ARRAY = "data";
    public static final String KEY_ORDER_TOTAL = "ordertotal";
    public static final String KEY_DISCOUNT_START_VALUE = "start_value";
    public static final String KEY_DISCOUNT_END_VALUE = "end_value";
    /**
     * Each tier's discount arrives as a string and is parsed with Double.valueOf; for example, "5"
     * becomes 5.0.
     */
    public static final String KEY_DISCOUNT_VALUE = "discount";
    public static final String KEY_WALLET_BALANCE = "wallet";
    private JSONArray discounts = null;

    LinearLayout border_ll_id, ll_3, main_ll_id;
    /**
     * Read from MainActivity.activity each time this activity is created, so the home action
     * closes the current home screen.
     */
    Activity activity = MainActivity.activity;

    /**
     * Each tier from a successful reply is added in reply order, unchecked.
     */
    List<DiscountModel> discountModelList = new ArrayList<DiscountModel>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discount);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        cd = new ConnectionDetector(getApplicationContext());
        rl_full = (RelativeLayout) findViewById(R.id.rl_full);
        rs_no_internet = (RelativeLayout) findViewById(R.id.rs_no_internet);

        // Connectivity is checked only once at creation. The views and the total are looked up
        // only on the online branch.
        if (cd.isConnectingToInternet()) {

            rl_full.setVisibility(View.VISIBLE);
            rs_no_internet.setVisibility(View.GONE);

            tv_buyfor = (TextView) findViewById(R.id.tv_buyfor);
            tv_buyfor_with_border = (TextView) findViewById(R.id.tv_buyfor_with_border);
            tv_cashback = (TextView) findViewById(R.id.tv_cashback);
            ll_3 = (LinearLayout) findViewById(R.id.ll_3);
            border_ll_id = (LinearLayout) findViewById(R.id.border_ll_id);
            main_ll_id = (LinearLayout) findViewById(R.id.main_ll_id);
            rl_buy = (RelativeLayout) findViewById(R.id.rl_buy);

            // A total of 250.0 is posted as the string "250.0".
            ordertotal = getIntent().getDoubleExtra("ordertotal", 0.00);
            get_discounts_on_total_amount(ordertotal);

        } else {
            rl_full.setVisibility(View.GONE);
            rs_no_internet.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
            if(activity != null) {
                activity.finish();
            }

        } else if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_click, menu);
        return super.onCreateOptionsMenu(menu);
    }

    public void get_discounts_on_total_amount(final Double ordertotal) {
        StringRequest request = new StringRequest(Request.Method.POST, ConstValue.JSON_GET_DISCOUNT_ON_TOTAL_AMOUNT,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        showJSONforDiscounts(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed request ends as a reply with no tiers does: the plain total,
                        // bought at full price.
                        showJSONforDiscounts("{\"responce\":\"error\"}");
                        Toast.makeText(DiscountActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    }
                }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put(KEY_ORDER_TOTAL, String.valueOf(ordertotal));
                return params;
            }
        };
        // Each call builds a new request queue.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(request);
    }

    private void showJSONforDiscounts(String json) {

        JSONObject jsonObject = null;
        try {

            jsonObject = new JSONObject(json);

            // The status key is spelled "responce". Any value other than "success", including
            // "error", takes the no-offer branch. A missing key throws, and the buy listener is
            // never attached.
            if (jsonObject.getString("responce").equalsIgnoreCase("success")) {
                discounts = jsonObject.getJSONArray(JSON_ARRAY);

                for (int i = 0; i < discounts.length(); i++) {
                    JSONObject jo = discounts.getJSONObject(i);

                    discountModelList.add(new DiscountModel(Double.valueOf(jo.getString(KEY_DISCOUNT_VALUE)), false));

                }

                // Connectivity is checked again when the reply arrives. If offline by then, the
                // tiers are kept but only the no-internet panel is shown.
                if (cd.isConnectingToInternet()) {
                    rl_full.setVisibility(View.VISIBLE);
                    rs_no_internet.setVisibility(View.GONE);

                    init();

                } else {
                    rl_full.setVisibility(View.GONE);
                    rs_no_internet.setVisibility(View.VISIBLE);
                }

            } else {
                // No-offer branch: hides the spinner, shows the no-offer panel and labels the buy
                // area with the plain total. For example, the discount_buyfor text followed by
                // "250.0".
                ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar_offers);
                progressBar.setVisibility(View.GONE);
                RelativeLayout rel_no_offer = (RelativeLayout) findViewById(R.id.rs_no_offer_found);
                rel_no_offer.setVisibility(View.VISIBLE);
                tv_buyfor.setText(getString(R.string.discount_buyfor) + ordertotal);

            }

            // The buy listener is attached only after a reply parses or the request fails. Until
            // then, or after a malformed reply, tapping the buy area does nothing.
            rl_buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (cd.isConnectingToInternet()) {
                        rl_full.setVisibility(View.VISIBLE);
                        rs_no_internet.setVisibility(View.GONE);

                        Intent intent_buy = new Intent(DiscountActivity.this, CheckoutActivity.class);
                        // Checkout receives this screen's original total, and flag_dis is sent as
                        // the literal "Activity".
                        intent_buy.putExtra("ordertotal", ordertotal);
                        intent_buy.putExtra("flag_dis", "Activity");
                        startActivity(intent_buy);
                        // Finishing here means back from checkout does not return to this screen.
                        finish();

                    } else {
                        rl_full.setVisibility(View.GONE);
                        rs_no_internet.setVisibility(View.VISIBLE);

                    }

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void init() {
        RecyclerView li = (RecyclerView) findViewById(R.id.recycler_discount_view);
        // With no tiers, nothing here runs, and the spinner and list stay as the layout leaves
        // them.
        if (discountModelList.size() > 0) {
            ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar_offers);
            progressBar.setVisibility(View.VISIBLE);
            li.setVisibility(View.GONE);

            // The adapter receives the total along with the three labels and the buy area.
            discountAdapter = new DiscountAdapter(this, discountModelList, ordertotal,
                    tv_buyfor, tv_buyfor_with_border, tv_cashback, rl_buy);
            // The first label shows the undiscounted total, built the same way as in the no-offer
            // branch.
            tv_buyfor.setText(getString(R.string.discount_buyfor) + ordertotal);
            li.setVisibility(View.VISIBLE);
            li.setAdapter(discountAdapter);
            li.setLayoutManager(new LinearLayoutManager(this));
            progressBar.setVisibility(View.GONE);

        }

    }

}
