/*
 * Loads the signed-in merchant's orders. onCreate posts the stored user id to JSON_MERCHANT_ORDERS
 * through Volley, and the reply reaches showOrders. showOrders turns the reply's "data" array into
 * ListModel rows for a UsersAdapter in a vertical list. A network error shows a toast. Unparsable
 * JSON is only logged, which leaves the list without an adapter and the empty-state text as the
 * layout set it.
 */
package com.quaveto;

import Config.ConstValue;

import adapters.UsersAdapter;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.ListModel;

/** The merchant's orders from JSON_MERCHANT_ORDERS, one card each (UsersAdapter); a card opens CustomerDetails. */
public class MerchantOrdersActivity extends AppCompatActivity {
    RecyclerView rv_orders;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_orders);
        rv_orders = (RecyclerView) findViewById(R.id.rv_orders);
        rv_orders.setLayoutManager(new LinearLayoutManager(this));
        // Reads "userid" from MAIN_PREF, or "" when it is not stored, and sends it as is. It is
        // final so that the anonymous request's getParams can capture it.
        final String user_id = getSharedPreferences(ConstValue.MAIN_PREF, MODE_PRIVATE).getString("userid", "");

        StringRequest request = new StringRequest(Request.Method.POST, ConstValue.JSON_MERCHANT_ORDERS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        showOrders(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(MerchantOrdersActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", user_id);
                return params;
            }
        };
        // A new request queue is created every time this screen is created.
        Volley.newRequestQueue(this).add(request);
    }

    private void showOrders(String response) {
        try {
            // Expects {"data":[...]}. A missing or non-array "data" throws JSONException before
            // any adapter is set.
            JSONArray data = new JSONObject(response).getJSONArray("data");
            ArrayList<ListModel> orders = new ArrayList<ListModel>();
            for (int i = 0; i < data.length(); i++) {
                orders.add(new ListModel(data.getJSONObject(i)));
            }
            rv_orders.setAdapter(new UsersAdapter(this, orders));
            // For "data":[] an empty adapter is set and tv_no_orders is shown; any order hides it.
            findViewById(R.id.tv_no_orders).setVisibility(orders.isEmpty() ? View.VISIBLE : View.GONE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
