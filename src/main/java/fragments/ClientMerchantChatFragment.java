/*
 * Lets a signed-in user pick a merchant store from a server list and open that merchant's client
 * chat list, and also offers logout. onCreateView wires logout and starts the store request.
 * showJSONforStores fills the spinner and wires the Go button, and onItemSelected keeps
 * mmerchant_id and store in step with the spinner so the Go handler can pass them on.
 */
package fragments;

import Config.ConstValue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.quaveto.ChatListWithClients;
import com.quaveto.LoginActivity;
import com.quaveto.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClientMerchantChatFragment extends Fragment implements AdapterView.OnItemSelectedListener{
    private List<ResolveInfo> mApps;
    Spinner storeSpinner;
    public String[] stores;
    Button btn_go, btn_logout;
    private JSONArray users = null;

    public static final String JSON_ARRAY = "data";
    public static final String STORE_NAME = "store_name";
    public static final String MERCHANT_ID = "merchant_id";
    public static final String KEY_USER_ID = "user_id";
    String store;
    /**
     * Parallel to stores: index 0 holds the prompt's empty id, and index i holds response entry
     * i-1.
     */
    public String[] merchant_id;
    /**
     * Go has no click handler until showJSONforStores runs, so this initial value is not sent
     * before stores load.
     */
    String mmerchant_id="0";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_client_merchant_chat, container, false);
        btn_logout=(Button) view.findViewById(R.id.btn_logout);

        btn_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the main and the cart preference files are cleared; commit writes them
                // synchronously before LoginActivity starts.
                SharedPreferences myPrefs =  getActivity().getSharedPreferences(ConstValue.MAIN_PREF, Context.MODE_PRIVATE);
                SharedPreferences myPrefs2 =  getActivity().getSharedPreferences(ConstValue.CART_PREF, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = myPrefs.edit();
                SharedPreferences.Editor editor2 = myPrefs2.edit();
                editor.clear();
                editor2.clear();
                editor.commit();
                editor2.commit();
                Toast.makeText(getActivity().getApplicationContext(), getString(R.string.mainactivity_logout_sucessfull), Toast.LENGTH_SHORT).show();
                Intent intent1 = new Intent(getActivity(), LoginActivity.class);
                intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent1);
                // The current activity is closed once the login screen has been started.
                getActivity().finish();
            }
        });
        // The response arrives on the main thread after onCreateView returns, so storeSpinner is
        // assigned before showJSONforStores uses it.
        get_stores();
        storeSpinner=(Spinner) view.findViewById(R.id.storeSpinner);
        storeSpinner.setOnItemSelectedListener(this);

        return view;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // position and getSelectedItemPosition() point at the same row, so store and mmerchant_id
        // come from one entry; the prompt row gives an empty id.
        store = parent.getItemAtPosition(position).toString();
        mmerchant_id=merchant_id[storeSpinner.getSelectedItemPosition()];
        Log.d("MERCHANT", mmerchant_id+"-"+store);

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
        // Each call makes its own queue; only one call happens per view creation.
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(request);

    }

    private void showJSONforStores(String json) {
        try {

            JSONObject jsonObject = new JSONObject(json);
            users = jsonObject.getJSONArray(JSON_ARRAY);
            // One extra slot holds the prompt: for 3 stores both arrays have length 4, and spinner
            // row 2 picks the second response entry's merchant id.
            stores = new String[users.length() + 1];
            merchant_id = new String[users.length() + 1];
            stores[0] = getString(R.string.select_one_merchatns);
            merchant_id[0] = "";
            for (int i = 1; i <= users.length(); i++) {
                JSONObject jo = users.getJSONObject(i - 1);
                stores[i] = jo.getString(STORE_NAME);
                merchant_id[i] = jo.getString(MERCHANT_ID);
            }

            storeSpinner.setAdapter(new ArrayAdapter(getActivity(),  android.R.layout.simple_spinner_dropdown_item, stores));
            storeSpinner.setSelection(0);

            btn_go = (Button) getView().findViewById(R.id.btn_go);
            // The Go handler is set only after the stores have loaded.
            btn_go.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The prompt row's empty id shows a toast instead of opening a chat list.
                    if(mmerchant_id!=null && !mmerchant_id.equalsIgnoreCase("")){
                        Intent intent = new Intent(getActivity(), ChatListWithClients.class);
                        // The merchant id goes under the "user_id" extra, with the store name and
                        // the flag "admin".
                        intent.putExtra(KEY_USER_ID, mmerchant_id);
                        intent.putExtra(STORE_NAME, store);
                        intent.putExtra("flag", "admin");
                        startActivity(intent);
                    }else{
                        Toast.makeText(getActivity(),"Please Select at least one merchant",Toast.LENGTH_SHORT).show();
                    }
                }
            });


        } catch (JSONException e) {
            // A malformed response throws before setAdapter, leaving the spinner empty and Go
            // without a handler.
            e.printStackTrace();
        }
    }


}
