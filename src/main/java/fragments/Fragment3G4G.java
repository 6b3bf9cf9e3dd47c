/*
 * Loads 3G plans for an operator and circle and shows them as a list. When online, onCreateView
 * takes the operator code, circle code and the two mobile values from the fragment arguments and
 * calls get_plans with plan type 3G. The reply goes to showJSONforPlans, which copies each offer's
 * detail, amount and validity into parallel arrays and builds a fresh OfferAdapter from them. A
 * progress bar covers the wait, and a no-data panel appears when the server has no plans or the
 * reply cannot be read; the lazily created queue is stopped in onDestroy.
 */
package fragments;

import Config.ConstValue;

import adapters.OfferAdapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.quaveto.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.ConnectionDetector;

public class Fragment3G4G extends Fragment {


	/**
	 * The three arrays share indexes: entry i of each describes one offer.
	 */
	String[] offer_detail;
	String[] offer_amount;
	String[] offer_validity;
	RecyclerView offer_rcyl_view;
	OfferAdapter offerAdapter;
	ProgressBar progressBar;
	RequestQueue requestQueue;
	RelativeLayout rs_nodatafound;
	private JSONArray offers = null;
	/* Define operator code KEY */
	public static final String KEY_CODE = "operator";
	/* Define state code KEY */
	public static final String KEY_STATE_CODE = "circle_code";
	public static final String KEY_PLAN_TYPE = "plan_type";
	
	/* Define json array node name KEY */
	public static final String JSON_ARRAY = "data";
	/**
	 * Only forwarded to OfferAdapter with ocode; the request itself does not carry them.
	 */
	String mobilenum, mobile;
	String plan_type;
	String flag;
	String ocode;
	String scode;
	RelativeLayout rs_no_internet, rl_full;
	
	public ConnectionDetector cd;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment3g_4g, container, false);

		
		cd = new ConnectionDetector(getActivity());
		
		rs_no_internet=(RelativeLayout)view.findViewById(R.id.rs_no_internet);
		rl_full=(RelativeLayout)view.findViewById(R.id.rl_full);

		
		
		if (cd.isConnectingToInternet())
		{
			rs_no_internet.setVisibility(View.GONE);
			rl_full.setVisibility(View.VISIBLE);
		

			// Reached only with a connection; the arguments bundle has to exist and carry these
			// keys, since it is not checked for null.
			ocode = getArguments().getString("ocode");
			scode = getArguments().getString("scode");
			mobilenum = getArguments().getString("mobilenum");
			mobile = getArguments().getString("mobile");

			plan_type = "3G";
			
			
		

			
			offer_rcyl_view = (RecyclerView) view
					.findViewById(R.id.offer_rcyl_view);
			
			
			
			
			rs_nodatafound=(RelativeLayout)view.findViewById(R.id.rs_nodatafound);
			
			progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
			
			// The bar is hidden by a "success" response, a failed request or an unreadable reply.
			// On any other response it stays visible.
			progressBar.setVisibility(View.VISIBLE);

			

			
			get_plans(ocode, scode, plan_type);
		}
		else
		{
			rl_full.setVisibility(View.GONE);
			rs_no_internet.setVisibility(View.VISIBLE);
		}
		
		return view;
	}
	
	
	/**
	 * The final parameters hide the same-named fields, and getParams reads them when Volley builds
	 * the POST body.
	 */
	public void get_plans(final String ocode, final String scode,
			final String plan_type) {
		StringRequest request = new StringRequest(Request.Method.POST,
				ConstValue.JSON_GET_PLANS,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {

						showJSONforPlans(response);
						
						

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// A reply arriving after the fragment leaves its activity is dropped here,
						// before views or strings are used.
						if (getActivity() == null) return;
						progressBar.setVisibility(View.GONE);
						rs_nodatafound.setVisibility(View.VISIBLE);
						Toast.makeText(getActivity(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
					}
				}) {

			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();

				params.put(KEY_CODE, ocode);
				params.put(KEY_STATE_CODE, scode);
				params.put(KEY_PLAN_TYPE, plan_type);

				return params;
			}

		};

		 if (requestQueue == null) requestQueue = Volley.newRequestQueue(getActivity());
		requestQueue.add(request);
	}

	private void showJSONforPlans(String response) {

		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(response);
            
			// If response is present but not success, nothing on screen changes; without a
			// response key the getString call throws into the catch.
			if(jsonObject.getString("response").equalsIgnoreCase("success"))
			{
				// Both a JSON null and the string null for data read as the text null here, and
				// both show the no-data panel.
				if(jsonObject.getString("data").equalsIgnoreCase("null"))
				{
					
					progressBar.setVisibility(View.GONE);
					rs_nodatafound.setVisibility(View.VISIBLE);
				}
				else
				{
					progressBar.setVisibility(View.GONE);
					rs_nodatafound.setVisibility(View.GONE);
					
			offers = jsonObject.getJSONArray(JSON_ARRAY);

			// The arrays match the offer count: for two offers each has length 2, and
			// offer_detail[1] is the second object's Detail.
			offer_detail = new String[offers.length()];
			offer_amount = new String[offers.length()];
			offer_validity = new String[offers.length()];
			
			
			for (int i = 0; i < offers.length(); i++) {
				JSONObject jo = offers.getJSONObject(i);

				offer_detail[i] = jo.getString("Detail");
				offer_amount[i] = jo.getString("Amount");
				offer_validity[i] = jo.getString("Validity");
			}
			
			// Every successful reply builds a new adapter and layout manager, so an earlier list
			// is replaced, not extended.
			offerAdapter = new OfferAdapter(getActivity(), offer_detail, offer_amount, offer_validity,ocode,mobilenum,mobile);
			offer_rcyl_view.setAdapter(offerAdapter);
			offer_rcyl_view.setLayoutManager(new LinearLayoutManager(getActivity()));
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			progressBar.setVisibility(View.GONE);
			rs_nodatafound.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Ends the queue's worker threads; pending requests are not cancelled by tag first.
		if (requestQueue != null) requestQueue.stop();
	}
}
