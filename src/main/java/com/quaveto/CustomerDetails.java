/*
 * Shows one order. The header fields (name, address, city, pincode, invoice number and date) come
 * straight from the launching intent's extras. The line items are fetched by posting the merchant
 * id and order id. The reply's data array is split into five parallel string arrays, and init
 * hands them to MOrderDetailAdapter to fill the list. The header appears at once, and the list
 * fills only after a reply parses completely.
 */
package com.quaveto;

import Config.ConstValue;

import adapters.MOrderDetailAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerDetails extends AppCompatActivity {
    TextView tv_name, tv_address, tv_city, tv_pincode, tv_invoice, tv_date;
    MOrderDetailAdapter adapter;
    public static final String JSON_ARRAY = "data";
    public static final String KEY_ORDER_ID = "orderid";
    /**
     * The intent extra "merchant_id" is posted under the form field "userid".
     */
    public static final String KEY_MERCHANT_ID = "userid";
    private JSONArray orders = null;
    /**
     * Parallel arrays: index i in each array describes the same order line. All five are
     * reallocated to the reply's length on each parse.
     */
    public String[] product_list, price_list, qty_list, type_list, gmqty_list;
    /**
     * Field names read from each element of the reply's data array.
     */
    public String PRODUCT_NAME = "title";
    public String PRICE = "commission_price";
    public String QTY = "qty";
    public String GMQTY = "gmqty";
    public String TYPE = "type";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_details);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_city = (TextView) findViewById(R.id.tv_city);
        tv_pincode = (TextView) findViewById(R.id.tv_pincode);
        tv_invoice = (TextView) findViewById(R.id.tv_invoice);
        tv_date = (TextView) findViewById(R.id.tv_date);

        Intent intent = getIntent();
        tv_name.setText(intent.getStringExtra("name"));
        tv_address.setText(intent.getStringExtra("address"));
        tv_city.setText(intent.getStringExtra("city"));
        tv_pincode.setText(intent.getStringExtra("pincode"));
        tv_invoice.setText(intent.getStringExtra("invoiceno"));
        tv_date.setText(intent.getStringExtra("orderdate"));

        String merchant_id = intent.getStringExtra("merchant_id");
        String orderid = intent.getStringExtra("orderid");


        getOrder(merchant_id, orderid);
    }

    /**
     * Posts userid and orderid. On failure the list stays empty and a toast says so.
     */
    public void getOrder(final String user_id, final String orderid) {
        StringRequest request = new StringRequest(Request.Method.POST, ConstValue.JSON_ORDERS_DETAILS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        showJSONforOrderDetails(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(CustomerDetails.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    }
                }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put(KEY_MERCHANT_ID, user_id);
                params.put(KEY_ORDER_ID, orderid);
                return params;
            }
        };
        // Each call builds a new request queue.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(request);
    }

    private void showJSONforOrderDetails(String json) {

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
            // No status field is checked here. A reply without a "data" array throws, the
            // exception is only printed, and the list stays empty.
            orders = jsonObject.getJSONArray(JSON_ARRAY);

            // An empty data array gives zero-length arrays and an empty list.
            product_list = new String[orders.length()];
            price_list = new String[orders.length()];
            qty_list = new String[orders.length()];
            type_list = new String[orders.length()];
            gmqty_list = new String[orders.length()];

            for (int i = 0; i < orders.length(); i++) {
                JSONObject jo = orders.getJSONObject(i);

                // One missing field in any element aborts the whole parse. For example, if item 2
                // of 3 lacks "gmqty", init is never called and item 1 is not shown either.
                product_list[i] = jo.getString(PRODUCT_NAME);
                price_list[i] = jo.getString(PRICE);
                qty_list[i] = jo.getString(QTY);
                type_list[i] = jo.getString(TYPE);
                gmqty_list[i] = jo.getString(GMQTY);
            }

            // Runs only after every array is filled, so the adapter never sees a partly filled
            // array.
            init();

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Each call creates a new adapter from the current arrays and replaces the list's adapter.
     */
    public void init() {
        ListView li = (ListView) findViewById(R.id.list_details);
        adapter = new MOrderDetailAdapter(this, product_list, price_list, qty_list,type_list,gmqty_list);
        li.setAdapter(adapter);

    }
}
