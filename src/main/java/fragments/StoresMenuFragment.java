/*
 * Shows a grid of product categories fetched from the back end. onCreateView inflates the layout,
 * binds a CategoryAdapter to the categoryArray list, then queues a Volley GET of
 * ConstValue.JSON_CATEGORY. The success callback hands the body to showCategories, which appends
 * one name/icon map per element of the response's "data" array to that same list and notifies the
 * adapter. A failed request is ignored, so the grid stays empty.
 */
package fragments;

import Config.ConstValue;

import adapters.CategoryAdapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.quaveto.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The store's menu: a grid of the product categories from JSON_CATEGORY. */
public class StoresMenuFragment extends Fragment {
    /**
     * Shared by reference with the adapter: rows appended here appear only after
     * notifyDataSetChanged is called.
     */
    ArrayList<HashMap<String, String>> categoryArray = new ArrayList<HashMap<String, String>>();
    CategoryAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stores_menu, container, false);
        adapter = new CategoryAdapter(getActivity(), categoryArray);
        ((GridView) view.findViewById(R.id.gv_menu)).setAdapter(adapter);

        StringRequest request = new StringRequest(Request.Method.GET, ConstValue.JSON_CATEGORY,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        showCategories(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        Volley.newRequestQueue(getActivity()).add(request);
        return view;
    }

    private void showCategories(String response) {
        try {
            // A missing "data", "name" or "icon" key throws JSONException, which is only logged;
            // notifyDataSetChanged is then skipped, though rows appended before the bad element
            // stay in the list.
            JSONArray data = new JSONObject(response).getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                JSONObject obj = data.getJSONObject(i);
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("name", obj.getString("name"));
                map.put("icon", obj.getString("icon"));
                categoryArray.add(map);
            }
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
