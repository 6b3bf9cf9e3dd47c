/*
 * Shows a grid of categories and a spinner of stores, and opens a chat screen for the picked store
 * when a grid item is tapped. With a connection, the grid first shows the category list cached in
 * shared preferences. loadCategoryTask then fetches a fresh list, swaps it into the same
 * categoryArray and writes it back to the cache. Meanwhile get_stores posts a Volley request whose
 * reply fills the parallel stores and merchant_id arrays behind the spinner. Picking an entry sets
 * store and mmerchant_id, which the grid click needs; the store request is tagged with the
 * fragment, cancelled on stop and sent again on start.
 */
package fragments;

import Config.ConstValue;

import adapters.CategoryAdapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.quaveto.ChatWithMerchant;
import com.quaveto.R;

import imgLoader.JSONParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.ConnectionDetector;
import util.ObjectSerializer;

public class ClientMerchantFragment extends Fragment implements AdapterView.OnItemSelectedListener {

	
	
	/**
	 * Created on the first get_stores call and reused by later calls.
	 */
	RequestQueue requestQueue;
	/**
	 * The last store request, kept so onStart can tell whether a lifecycle cancel hit it.
	 */
	StringRequest request;
	private JSONArray users = null;
	
	public ConnectionDetector cd;
	GridView gv_chat;
	
	/**
	 * Backs the grid adapter. The list object stays the same and only its contents are replaced,
	 * so the adapter keeps seeing it.
	 */
	ArrayList<HashMap<String, String>> categoryArray;
	
	
	/**
	 * Starts empty, so the grid click check refuses a chat until a store is picked in the spinner.
	 */
	String mmerchant_id = "";
	/**
	 * Text of the spinner entry last picked while online, passed to the chat screen as store_name.
	 */
	String store;
	/* Define user id KEY */
	public static final String MERCHANT_ID = "merchant_id";
	public static final String KEY_USER_ID = "user_id";
	public static final String STORE_NAME = "store_name";
	/* Define json array node name KEY */
	public static final String JSON_ARRAY = "data";
	
	CategoryAdapter adapter;
	Spinner storeSpinner;
	public SharedPreferences settings;
	private List<ResolveInfo> mApps;
	/**
	 * Parallel arrays: index 0 is the prompt with an empty id, and index i holds the (i-1)th store
	 * from the server, so a spinner position maps straight to its id.
	 */
	public String[] stores, merchant_id;
	LinearLayout ll_main;
	RelativeLayout rs_no_internet;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_client_merchant,
				container, false);
		
		cd = new ConnectionDetector(getActivity());
		
		gv_chat=(GridView)view.findViewById(R.id.gv_chat);
		
		ll_main = (LinearLayout) view.findViewById(R.id.ll_main);
		rs_no_internet=(RelativeLayout)view.findViewById(R.id.rs_no_internet);
		
		storeSpinner = (Spinner) view.findViewById(R.id.storeSpinner);
		storeSpinner.setOnItemSelectedListener(this);
		
		// Needed before the cache is read below and again when loadCategoryTask writes it back.
		settings = getActivity().getSharedPreferences(ConstValue.MAIN_PREF,
				Context.MODE_PRIVATE);
		
		if (cd.isConnectingToInternet())
		{
			ll_main.setVisibility(View.VISIBLE);
			rs_no_internet.setVisibility(View.GONE);
			
			// Kept if deserializing throws, so the adapter always gets a list, empty at worst.
			categoryArray=new ArrayList<HashMap<String,String>>();
			
			try {
				// When no cache exists, the default is a serialized empty list, so the result is
				// an empty list rather than null.
				categoryArray = (ArrayList<HashMap<String, String>>) ObjectSerializer
						.deserialize(settings.getString(
								"categoryname",
								ObjectSerializer
										.serialize(new ArrayList<HashMap<String, String>>())));
			} catch (IOException e) {
				e.printStackTrace();
			}

			adapter = new CategoryAdapter(getActivity(), categoryArray);
			gv_chat.setAdapter(adapter);
			
			// The task's list replaces the contents of categoryArray on the main thread, so the
			// adapter built above shows the new items after notifyDataSetChanged.
			new loadCategoryTask().execute(true);
			
			
			get_stores();
			
			gv_chat.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View itemView,
						int position, long id) {
					
					// Spinner position 0 maps to the empty id, so the chat opens only after a real
					// store entry is picked; a server entry with an empty id is refused the same
					// way.
					if (mmerchant_id != null
							&& !mmerchant_id.equalsIgnoreCase("")) {
						Intent intent = new Intent(getActivity(), ChatWithMerchant.class);
						intent.putExtra("product_position", position);
						intent.putExtra("position", storeSpinner.getSelectedItemPosition());
						intent.putExtra("merchant_id", mmerchant_id);
						// The whole id array goes along with the spinner position, so the chat
						// screen receives every store id, not just the picked one.
						intent.putExtra("merchant_id_store", merchant_id);
						intent.putExtra("store_name", store);
						intent.putExtra("flag", "customer");
						startActivity(intent);
				
					}
					else {
						Toast.makeText(getActivity(),
								"Please Select at least one merchant",
								Toast.LENGTH_SHORT).show();
					}

				
					
					
				}
			});
		}
		else
		{
			ll_main.setVisibility(View.GONE);
			rs_no_internet.setVisibility(View.VISIBLE);
		}
		
		return view;
	}
	

	/**
	 * This also fires after setSelection(0) in showJSONforStores, which resets mmerchant_id to the
	 * prompt's empty id.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
		
		// Offline, store and mmerchant_id keep their previous values and only the layouts switch.
		if (cd.isConnectingToInternet())
		{
			ll_main.setVisibility(View.VISIBLE);
			rs_no_internet.setVisibility(View.GONE);
			
			store = parent.getItemAtPosition(pos).toString();

			// merchant_id is filled before the spinner adapter is set in showJSONforStores and has
			// the same length as stores, so the selected position is always a valid index.
			mmerchant_id = merchant_id[storeSpinner
					.getSelectedItemPosition()];
		}
		else
		{
			ll_main.setVisibility(View.GONE);
			rs_no_internet.setVisibility(View.VISIBLE);
		}
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Only switches between the main and no-internet layouts; stores and categories are not
		// reloaded when the connection returns.
		if (isVisible()) {

			if (cd.isConnectingToInternet())
			{
				ll_main.setVisibility(View.VISIBLE);
				rs_no_internet.setVisibility(View.GONE);
			}
			else
			{
				ll_main.setVisibility(View.GONE);
				rs_no_internet.setVisibility(View.VISIBLE);
			}
		

		}
	}

	public void get_stores() {
		request = new StringRequest(Request.Method.POST, ConstValue.JSON_STORES, new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								showJSONforStores(response);

							}
						}, new Response.ErrorListener() {
							// A failed store request is ignored, so the spinner keeps its previous
							// entries or stays empty.
							@Override
							public void onErrorResponse(VolleyError volleyError) {

							}
						}) {

		};

		// Tagged, so that onStop and onDestroyView cancel it; onStart sends it again.
		request.setTag(this);
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(getActivity());
		}
		requestQueue.add(request);
	}

	private void showJSONforStores(String response) {

		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(response);
			users = jsonObject.getJSONArray(JSON_ARRAY);

			// One extra slot for the prompt: with two stores in data the arrays have length 3, and
			// stores[2] and merchant_id[2] come from the second object.
			stores = new String[users.length() + 1];
			merchant_id = new String[users.length() + 1];

			stores[0] = getString(R.string.select_merchant);
			merchant_id[0] = "";

			for (int i = 1; i <= users.length(); i++) {
				JSONObject jo = users.getJSONObject(i - 1);

				stores[i] = jo.getString(STORE_NAME);
				merchant_id[i] = jo.getString(MERCHANT_ID);
			}

			storeSpinner.setAdapter(new ArrayAdapter<String>(getActivity(),
					android.R.layout.simple_spinner_dropdown_item, stores));

			storeSpinner.setSelection(0);
		} catch (JSONException e) {
			// A missing data array or a store lacking store_name or merchant_id lands here, and
			// the spinner keeps its earlier adapter.
			e.printStackTrace();
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		// A pending or finished request is not sent twice; if the fragment was offline at create
		// time, request stays null and nothing is sent here.
		if (request != null && request.isCanceled()) {
			get_stores();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (requestQueue != null) {
			requestQueue.cancelAll(this);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (requestQueue != null) {
			requestQueue.cancelAll(this);
		}
	}

	@Override
	public void onDestroy() {
		// One request queue serves the screen; its threads stop with it.
		if (requestQueue != null) {
			requestQueue.stop();
		}
		super.onDestroy();
	}
	
	/**
	 * Fetches categories into a new list, which onPostExecute puts in categoryArray and caches. The
	 * result is null when nothing was fetched, and the cached entries stay.
	 */
	public class loadCategoryTask extends
	AsyncTask<Boolean, Void, ArrayList<HashMap<String, String>>> {

JSONObject json;
JSONParser jParser;

@Override
protected void onPreExecute() {
	super.onPreExecute();
}

@Override
protected void onPostExecute(ArrayList<HashMap<String, String>> result) {

	// A null result means no connection, an exception, or no data array; the cached entries then
	// stay and are written back unchanged. An empty data array gives an empty list and clears the
	// grid.
	if (result != null) {
		categoryArray.clear();
		categoryArray.addAll(result);
	}
	try {

		// commit writes synchronously, so the next onCreateView reads this list as its cache.
		settings.edit()
				.putString(
						"categoryname",
						ObjectSerializer
								.serialize(categoryArray)).commit();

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
protected void onCancelled(
		ArrayList<HashMap<String, String>> result) {
	super.onCancelled(result);
}

@Override
protected ArrayList<HashMap<String, String>> doInBackground(
		Boolean... params) {

	try {
		ArrayList<HashMap<String, String>> fetched = null;
		jParser = new JSONParser();
		// Checked again because the task runs after the check in onCreateView.
		if (cd.isConnectingToInternet()) {
			String urlstring = ConstValue.JSON_CATEGORY;
			json = jParser.getJSONFromUrl(urlstring);
			
			

			// A reply without data, or with data that is not an array, leaves fetched null, so the
			// cache is kept.
			if (json.has("data")) {
				if (json.get("data") instanceof JSONArray) {
					JSONArray jsonDrList = json.getJSONArray("data");

					// A new list, so it holds only server entries, with no duplicates from the
					// cache; the adapter's list is not touched off the main thread.
					fetched = new ArrayList<HashMap<String, String>>();
					for (int count = 0; count < jsonDrList.length(); count++) {
						JSONObject obj = jsonDrList.getJSONObject(count);

						HashMap<String, String> map = new HashMap<String, String>();

						// Each entry needs all five keys; a missing one makes getString throw, and
						// the catch below returns null for the whole fetch.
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
					Toast.makeText(getActivity(),
							getString(R.string.internetconnection), Toast.LENGTH_LONG)
							.show();
				}
			});

		}

		jParser = null;
		json = null;
		return fetched;
	} catch (Exception e) {
	}
	return null;
}

}

	
	
}
