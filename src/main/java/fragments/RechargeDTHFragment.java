/*
 * Lets a signed-in user recharge a DTH subscription: the user picks an operator, enters a
 * subscriber id and an amount, and taps the button. After local checks on the amount and operator,
 * the fragment posts the user id to fetch the wallet balance. The reply shows either an
 * insufficient-balance dialog or a confirmation dialog whose yes button posts the recharge. The
 * amount, subscriber id and operator code are kept in fields at click or selection time and read
 * back in those later callbacks, so the balance request, dialog and recharge request all use the
 * same values. Both requests share one lazily created Volley queue, stopped when the fragment is
 * destroyed.
 */
package fragments;

import Config.ConstValue;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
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

public class RechargeDTHFragment  extends Fragment implements AdapterView.OnItemSelectedListener {

	/**
	 * Names of the POST form fields sent by the two requests below.
	 */
	public static final String KEY_USER_ID = "userid";
	public static final String KEY_MOBILE_OPERATOR = "operator";
	public static final String KEY_MOBILE_NO = "mobile";
	public static final String KEY_AMOUNT = "amount";
	public static final String KEY_RADIO = "radio_btn";
	/**
	 * Read, not sent: the balance field inside the first object of the balance response's data
	 * array.
	 */
	public static final String KEY_WALLET_BALANCE = "wallet";

	Button dth_recharge_id;
	EditText et_subscriberid, et_dth_amount;
	Spinner dth_spinner;
	/**
	 * code and item are set by the spinner; mobileno and amount are copied from the inputs on each
	 * tap and later read by the balance and confirmation callbacks.
	 */
	String userid, code,item,mobileno,amount;

	public String wallet;

	/**
	 * Name of the array in the balance response; only its first element is read.
	 */
	public static final String JSON_ARRAY = "data";



	public SharedPreferences settings;
	/**
	 * Created on the first request and shared by both requests; onDestroy stops it.
	 */
	RequestQueue requestQueue;

	public ConnectionDetector cd;
	RelativeLayout rs_no_internet;
	LinearLayout ll_full;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_recharge_dth, container, false);
		cd = new ConnectionDetector(getActivity());
		rs_no_internet = (RelativeLayout) rootView.findViewById(R.id.rs_no_internet);
		ll_full = (LinearLayout) rootView.findViewById(R.id.ll_full);

		settings = getActivity().getSharedPreferences(ConstValue.MAIN_PREF, Context.MODE_PRIVATE);
		// Empty when no user id is stored; it is still sent as is with both requests.
		userid = settings.getString("userid", "");

		// Views and listeners are bound only when online at creation; otherwise only the
		// no-internet panel shows and the button never gets a listener.
		if (cd.isConnectingToInternet()) {
			rs_no_internet.setVisibility(View.GONE);
			ll_full.setVisibility(View.VISIBLE);

			et_subscriberid = (EditText)rootView.findViewById( R.id. et_subscriberid);
			et_dth_amount = (EditText) rootView.findViewById(R.id.et_dth_amount);
			dth_recharge_id = (Button) rootView.findViewById(R.id.dth_recharge_id);

			dth_spinner = (Spinner) rootView.findViewById(R.id.dth_spinner);
			dth_spinner.setOnItemSelectedListener(this);
			ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource( getActivity(),
					R.array.operator_array_dth, android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			dth_spinner.setAdapter(adapter);

			dth_recharge_id.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Connectivity is checked again on each tap, since it may have changed since
					// creation.
					if (cd.isConnectingToInternet()) {
						rs_no_internet.setVisibility(View.GONE);
						ll_full.setVisibility(View.VISIBLE);
						amount = et_dth_amount.getText().toString();
						mobileno = et_subscriberid.getText().toString();

						// The checks run in order and stop at the first failure, each with its own
						// toast.
						if (amount == null || amount.equalsIgnoreCase("")) {
							Toast.makeText(getActivity(), getString(R.string.please_enter_amount), Toast.LENGTH_SHORT).show();
						} else if (!amount.matches("\\d{1,9}")) {
							Toast.makeText(getActivity(), getString(R.string.enter_valid_amount), Toast.LENGTH_SHORT).show();
						} else if (amount == null || Integer.parseInt(amount) < 100) {
							Toast.makeText(getActivity(), getString(R.string.add_more_than_100), Toast.LENGTH_SHORT).show();
						} else if (Integer.parseInt(amount) >=99000) {
							Toast.makeText(getActivity(), getString(R.string.enter_valid_amount), Toast.LENGTH_SHORT).show();
						} else if ("00".equals(code)) {
							Toast.makeText(getActivity(), getString(R.string.recharge_choose_operator), Toast.LENGTH_SHORT).show();
						} else {

							// No recharge is sent here; the balance reply decides whether to ask
							// for confirmation.
							get_wallet_balance(userid);
						}
					} else {
						ll_full.setVisibility(View.GONE);
						rs_no_internet.setVisibility(View.VISIBLE);
					}
				}
			});
		}else
		{
			ll_full.setVisibility(View.GONE);
			rs_no_internet.setVisibility(View.VISIBLE);
		}

		return rootView;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		item = parent.getItemAtPosition(position).toString();
		code = getCode(position);
		Log.d("dCode",code+"-"+item);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * Maps a spinner position to the operator code sent in the operator field. Position 0 gives
	 * 00, which the click handler rejects, and any position past 6 gives an empty string. The
	 * order must match the entries of the DTH operator array resource.
	 */
	public String getCode(int position)
	{
		return (((position == 0) ? "00":
				(position == 1) ? "AD":
						(position == 2) ? "SD":
								(position == 3) ? "TS":
										(position == 4) ? "DT":
												(position == 5) ? "BT":
														(position == 6) ? "VT":""));
	}


	/**
	 * Posts the recharge with the operator code, the subscriber id in the mobile field, the
	 * amount, a fixed radio value and the stored user id; the reply goes to showJSONforRecharge.
	 */
	public void get_all_details(final String operator, final String mobileno, final String amount)
	{
		StringRequest request = new StringRequest(Request.Method.POST, ConstValue.GET_PREPAID_MOBILE_RECHARGE,
				new Response.Listener<String>()
				{
					@Override
					public void onResponse(String response) {
						// A reply can arrive after the fragment is detached; with no activity
						// there is no context for toasts or dialogs, so the reply is dropped.
						if (getActivity() == null) return;
						showJSONforRecharge(response);
					}
				},
				new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error) {
						if (getActivity() == null) return;
						Toast.makeText(getActivity(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
					}
				}){
			@Override
			protected Map<String,String> getParams() throws AuthFailureError {
				Map<String,String> params = new HashMap<String, String>();

				params.put(KEY_MOBILE_OPERATOR, operator);
				params.put(KEY_MOBILE_NO, mobileno);
				params.put(KEY_AMOUNT, amount);
				params.put(KEY_RADIO,"noradio");
				params.put(KEY_USER_ID,userid);

				return params;
			}

		};
		if (requestQueue == null) requestQueue = Volley.newRequestQueue(getActivity());
		requestQueue.add(request);
	}

	/**
	 * A response value of success, in any letter case, shows a dialog and any other value shows a
	 * failure toast. Malformed JSON or a missing response field is only logged.
	 */
	private void showJSONforRecharge(String response){
		String status = "";
		try {
			JSONObject jsonObject = new JSONObject(response);
			status= jsonObject.getString("response");

			if(status.equalsIgnoreCase("success")) {
				new AlertDialog.Builder(getActivity())
						.setTitle(getString(R.string.hurray))
						.setMessage(getString(R.string.recharge_successful))
						.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

							}
						}).setIcon(R.drawable.clients).show();
			}else
			{
				Toast.makeText(getActivity(), getString(R.string.recharge_failed),Toast.LENGTH_SHORT).show();
			}

		} catch (JSONException e) {

			e.printStackTrace();
		}

	}









	/**
	 * Posts only the user id; the reply goes to showJSONforBalance, which leads on to the
	 * confirmation dialog.
	 */
	public void get_wallet_balance(final String userid)
	{
		Log.d("URLQR",ConstValue.JSON_GET_WALLET_BALANCE);
		StringRequest request = new StringRequest(Request.Method.POST, ConstValue.JSON_GET_WALLET_BALANCE,
				new Response.Listener<String>()
				{
					@Override
					public void onResponse(String response) {
						if (getActivity() == null) return;
						showJSONforBalance(response);
					}
				},
				new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error) {
						if (getActivity() == null) return;
						Toast.makeText(getActivity(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
					}
				}){
			@Override
			protected Map<String,String> getParams() throws AuthFailureError {
				Map<String,String> params = new HashMap<String, String>();

				params.put(KEY_USER_ID, userid);

				return params;
			}

		};
		if (requestQueue == null) requestQueue = Volley.newRequestQueue(getActivity());
		requestQueue.add(request);
	}

	private void showJSONforBalance(String response){

		try {
			JSONObject jsonObject = new JSONObject(response);
			// Only index 0 is read; an empty array or a missing key throws JSONException, which is
			// caught below, so no dialog appears.
			balance = jsonObject.getJSONArray(JSON_ARRAY);

			JSONObject c = balance.getJSONObject(0);
			wallet = c.getString(KEY_WALLET_BALANCE);



			// The balance must be strictly greater than the amount. An equal balance, such as 500
			// against 500, is reported as insufficient. The balance may carry paise; the amount is
			// the one captured at click, which the dialog and the request use too.
			if (Double.parseDouble(wallet) <= Double.parseDouble(amount)) {
				new AlertDialog.Builder(getActivity())
						.setTitle(getString(R.string.insufficient_balance))
						.setMessage(getString(R.string.recharge_not_done))
						.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

							}
						}).setIcon(R.drawable.clients).show();

			} else {


				// The message shows the subscriber id and amount captured at click.
				new AlertDialog.Builder(getActivity())
						.setTitle(getString(R.string.confirm))
						.setMessage(getString(R.string.recharge_sure) + " " + mobileno + " " + getString(R.string.recharge_sure_of) + amount + "?")
						.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// If the device is offline at confirmation, nothing is sent and
								// neither panel changes.
								if (cd.isConnectingToInternet()) {
									rs_no_internet.setVisibility(View.GONE);
									ll_full.setVisibility(View.VISIBLE);
									get_all_details(code, mobileno, amount);
								}
							}
						})
						.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

								// do nothing
							}
						})
						.setIcon(R.drawable.clients)
						.show();
			}


		} catch (JSONException e) {

			e.printStackTrace();
		}
	}

	/**
	 * Holds the last data array from the balance response; only showJSONforBalance uses it.
	 */
	private JSONArray balance = null;

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the queue's dispatchers so queued requests are not processed after the fragment is
		// destroyed.
		if (requestQueue != null) requestQueue.stop();
	}
}
