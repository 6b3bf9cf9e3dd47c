/*
 * Lets an admin choose a merchant store from a spinner and a category from a grid, then opens
 * ChatAdminMerchant with both choices. Categories are first shown from a serialized list cached
 * under the "categoryname" preference. loadCategoryTask then refreshes that list from the category
 * endpoint and caches it again. get_stores fills three parallel arrays whose slot 0 is a
 * placeholder. A spinner selection copies the merchant id and GCM key at the chosen index into
 * fields, and the grid click reads those fields.
 */
package fragments;

import Config.ConstValue;

import adapters.CategoryAdapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.quaveto.ChatAdminMerchant;
import com.quaveto.R;

import imgLoader.JSONParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.ConnectionDetector;
import util.ObjectSerializer;

public class ChatWithMerchantFragment extends Fragment implements AdapterView.OnItemSelectedListener {
    public SharedPreferences settings;
    public ConnectionDetector cd;
    GridView gv_chat;

    /**
     * The adapter holds this exact list object, so it is only cleared and refilled after the
     * adapter is created, never replaced.
     */
    ArrayList<HashMap<String, String>> categoryArray;
    CategoryAdapter adapter;

    /**
     * Parallel arrays indexed by spinner position. Slot 0 is the placeholder, with an empty
     * merchant id and an empty GCM code.
     */
    public String[] stores,gcm_id,merchant_id;
    /**
     * Empty values mean that no real merchant is selected; the grid click checks mmerchant_id
     * before opening the chat.
     */
    String store,mmerchant_id="",gcm_key="";
    Spinner storeSpinner;
    private JSONArray users = null;
    public static final String JSON_ARRAY = "data";
    public static final String STORE_NAME = "store_name";
    public static final String MERCHANT_ID = "merchant_id";
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_GCM_CODE = "gcm_code";

    public ChatWithMerchantFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_with_merchant, container, false);
        gv_chat = (GridView) view.findViewById(R.id.gv_chat);
        storeSpinner = (Spinner) view.findViewById(R.id.storeSpinner);
        storeSpinner.setOnItemSelectedListener(this);

        settings = getActivity().getSharedPreferences(ConstValue.MAIN_PREF, Context.MODE_PRIVATE);
        cd = new ConnectionDetector(getActivity());
        categoryArray = new ArrayList<HashMap<String, String>>();
        try {
            // The default is a serialized empty list, so a first run yields an empty grid. An
            // IOException keeps the empty list created just above.
            categoryArray = (ArrayList<HashMap<String, String>>) ObjectSerializer.deserialize(settings.getString("categoryname", ObjectSerializer.serialize(new ArrayList<HashMap<String, String>>())));
        } catch (IOException e2) {
            e2.printStackTrace();
        }
        adapter = new CategoryAdapter(getActivity(), categoryArray);
        gv_chat.setAdapter(adapter);
        // The adapter holds the same list object that onPostExecute refills on the main thread,
        // so its notifyDataSetChanged shows the new categories.
        new loadCategoryTask().execute(true);

        // Unlike the client fragment, this request sends no parameters, because getParams is not
        // overridden.
        get_stores();


        gv_chat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Choosing the placeholder in slot 0 leaves mmerchant_id empty, so the user gets
                // the toast instead of the chat screen.
                if(mmerchant_id!=null && !mmerchant_id.equalsIgnoreCase("")){
                Intent intent = new Intent(getActivity(), ChatAdminMerchant.class);
                // The grid position identifies the category. The whole merchant_id array is passed
                // along with the selected id.
                intent.putExtra("product_position", i);
                intent.putExtra("merchant_id", mmerchant_id);
                intent.putExtra("merchant_id_store", merchant_id);
                intent.putExtra("store_name", store);
                intent.putExtra("gcm_key", gcm_key);
                intent.putExtra("flag","admin");
                startActivity(intent);
            }
                else {
                    Toast.makeText(getActivity(), "Please Select at least one merchant", Toast.LENGTH_SHORT).show();
                }}
        });


        return view;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Spinner items come only from the stores array set in showJSONforStores, which has the
        // same length as merchant_id and gcm_id. For example, a response with two stores gives
        // arrays of length 3, and position 2 maps to the second JSON entry.
        store = parent.getItemAtPosition(position).toString();
        mmerchant_id=merchant_id[storeSpinner.getSelectedItemPosition()];
        gcm_key=gcm_id[storeSpinner.getSelectedItemPosition()];
        Log.d("MERCHANT",   mmerchant_id+"-"+store);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    public void get_stores() {
        StringRequest request = new StringRequest(Request.Method.POST, ConstValue.JSON_STORES,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if (!isAdded()) return; // the screen was left before the answer came
                        showJSONforStores(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
        };
        // Each call builds a new queue, so repeated calls do not share one.
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(request);
    }

    private void showJSONforStores(String s) {

        try {
            JSONObject jsonObject = new JSONObject(s);
            users = jsonObject.getJSONArray(JSON_ARRAY);
            // One extra slot at index 0 holds the prompt, which shifts every store by one
            // position.
            stores = new String[users.length() + 1];
            gcm_id=new String[users.length() + 1];
            merchant_id=new String[users.length() + 1];
            // getString needs the fragment to be attached; the isAdded check in onResponse ensures
            // that.
            stores[0] = this.getString(R.string.select_one_merchatns);
            merchant_id[0] = "";
            gcm_id[0] = "";


            // Index i in the arrays corresponds to entry i-1 in the JSON, which keeps the
            // placeholder at 0.
            for (int i = 1; i <= users.length(); i++) {

                JSONObject jo = users.getJSONObject(i - 1);
                stores[i] = jo.getString(STORE_NAME);
                merchant_id[i] = jo.getString(MERCHANT_ID);
                // This literal is the same key as KEY_GCM_CODE.
                gcm_id[i]=jo.getString("gcm_code");

            }

          ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                    android.R.layout.simple_spinner_dropdown_item, stores);
            storeSpinner.setAdapter(adapter);
            // Opens on the prompt, so nothing is chosen until the user picks a store.
            storeSpinner.setSelection(0);

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Fetches the categories into a new list off the UI thread; onPostExecute puts it in
     * categoryArray, caches and shows it. The result is null when nothing whole was fetched.
     */
    public class loadCategoryTask extends AsyncTask<Boolean, Void, ArrayList<HashMap<String, String>>> {

        JSONParser jParser;
        JSONObject json = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(ArrayList<HashMap<String, String>> result) {

            // A null result keeps the cached categories, but they are still re-saved and the grid
            // is still refreshed.
            if (result != null) {
                categoryArray.clear();
                categoryArray.addAll(result);
            }
            try {
                // commit writes the preference synchronously on the main thread.
                settings.edit().putString("categoryname", ObjectSerializer.serialize(categoryArray)).commit();
            } catch (IOException e) {
                e.printStackTrace();
            }

            adapter.notifyDataSetChanged();

            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled(ArrayList<HashMap<String, String>> result) {
            super.onCancelled(result);
        }

        @Override
        protected ArrayList<HashMap<String, String>> doInBackground(Boolean... params) {

            try {
                ArrayList<HashMap<String, String>> fetched = null;
                jParser = new JSONParser();
                // When offline, the toast is posted to the UI thread and null is returned, so the
                // cached grid stays as it is.
                if (cd.isConnectingToInternet()) {
                    String urlstring = ConstValue.JSON_CATEGORY;
                    json = jParser.getJSONFromUrl(urlstring);
                    // Any exception in this block, such as an entry missing one of the five keys,
                    // is caught below and yields null. A partly filled list is therefore never
                    // returned.
                    if (json.has("data")) {
                        Object check = json.get("data");
                        if (check instanceof JSONArray) {
                            JSONArray jsonDrList = json.getJSONArray("data");
                            // A new list once a "data" array has arrived; an offline or
                            // malformed response returns none and keeps the cached categories.
                            fetched = new ArrayList<HashMap<String, String>>();
                            for (int i = 0; i < jsonDrList.length(); i++) {
                                JSONObject obj = jsonDrList.getJSONObject(i);
                                HashMap<String, String> map = new HashMap<String, String>();
                                // Every entry must carry id, name, slug, description and icon,
                                // because getString throws if any key is absent.
                                map.put("id", obj.getString("id"));
                                map.put("name", obj.getString("name"));
                                map.put("slug", obj.getString("slug"));
                                map.put("description", obj.getString("description"));
                                map.put("icon", obj.getString("icon"));
                                fetched.add(map);
                            }
                        }
                    }
                } else {
                    // Toasts must be shown from the UI thread
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), getString(R.string.internetconnection), Toast.LENGTH_LONG).show();
                        }
                    });
                }
                // Clears the parser and the response so the task does not keep them after it
                // returns.
                jParser = null;
                json = null;
                return fetched;
            } catch (Exception e) {
            }
            return null;
        }
    }
}
