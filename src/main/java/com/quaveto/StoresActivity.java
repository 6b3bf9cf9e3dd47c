/*
 * Fetches every store with a POST to JSON_STORES. showStores turns the reply's "data" array into
 * StoreModel rows for a StoreAdapter in a vertical list. A Volley error shows a toast. Unparsable
 * JSON is only logged, leaving the list without an adapter and the empty-state text as laid out.
 */
package com.quaveto;

import Config.ConstValue;

import adapters.StoreAdapter;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.StoreModel;

/** Every store from JSON_STORES, one card each; a card's Visit opens VisitStoreActivity. */
public class StoresActivity extends AppCompatActivity {
    RecyclerView rv_stores;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stores);
        rv_stores = (RecyclerView) findViewById(R.id.rv_stores);
        rv_stores.setLayoutManager(new LinearLayoutManager(this));

        // No getParams override, so this POST carries no form fields.
        StringRequest request = new StringRequest(Request.Method.POST, ConstValue.JSON_STORES,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        showStores(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(StoresActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    }
                });
        // A new request queue is created each time this screen is created.
        Volley.newRequestQueue(this).add(request);
    }

    private void showStores(String response) {
        try {
            // A missing or non-array "data" throws JSONException and skips both the adapter and
            // the visibility update.
            JSONArray data = new JSONObject(response).getJSONArray("data");
            List<StoreModel> stores = new ArrayList<StoreModel>();
            for (int i = 0; i < data.length(); i++) {
                stores.add(new StoreModel(data.getJSONObject(i)));
            }
            rv_stores.setAdapter(new StoreAdapter(this, stores, 0));
            // For an empty array the list gets an empty adapter and tv_no_stores is shown; one or
            // more stores hide it.
            findViewById(R.id.tv_no_stores).setVisibility(stores.isEmpty() ? View.VISIBLE : View.GONE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
