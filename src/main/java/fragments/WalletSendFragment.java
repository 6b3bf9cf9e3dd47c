/*
 * Lets a signed-in user send money from their wallet to a ten-digit mobile number. onCreateView
 * reads the user's id, code and own mobile from shared preferences, asks the server for the
 * balance, and wires up a contact picker, a send button and an add-balance button. The balance
 * arrives asynchronously through get_wallet_balance and showJSONforBalance, which store it in the
 * wallet field that the send button later checks; setMenuVisibility fetches it again whenever the
 * fragment becomes visible. The send button runs number, amount and balance checks and then a
 * confirmation dialog before send_money posts the transfer, and showJSONforSendMoney either shows
 * the new balance or offers a top-up. One lazily created Volley queue serves both requests and is
 * stopped in onDestroy.
 */
package fragments;

import Config.ConstValue;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.quaveto.AddWalletBalance;
import com.quaveto.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.ConnectionDetector;

public class WalletSendFragment extends Fragment {
	EditText et_contact_send, et_amount_send;
	ProgressBar pb_wallet;
	ImageView iv_contact_send;
	/**
	 * Key of the array in both server responses whose first element carries the result fields.
	 */
	public static final String JSON_ARRAY = "data";
	/**
	 * mobile is the user's own number, used to block transfers to oneself; amount_bal is only
	 * filled from the "amount" argument in the addbalance case.
	 */
	String userid, user_code , mobile ,amount_bal;
	public SharedPreferences settings;
	public ConnectionDetector cd;
	private JSONArray balance = null, sendmoney = null;
	/**
	 * id holds the _ID of the last picked contact and feeds the phone-number query; it stays "-1"
	 * until a contact is picked. name, mobileno and ramount come from the arguments whenever code
	 * is set and is not "0".
	 */
	String id = "-1",name,mobileno, ramount, code, flag;
	Button bt_wallet_send, bt_wallet_add;
	public static final String KEY_MOBILE_NO = "mobile";
	/**
	 * number and amount are set by the send button; send_money receives number as an argument but
	 * reads amount from this field when Volley builds the request body.
	 */
	public String number, amount;
	public static final String KEY_AMOUNT = "amount";
	public static final String KEY_USER_ID = "userid";
	public static final String KEY_USER_CODE = "user_code";
	public static final String KEY_WALLET_BALANCE = "wallet";
	private static final int REQUEST_CODE_PICK_CONTACTS = 1;
	/**
	 * Matches exactly ten digits starting with 7, 8 or 9, with no prefix or separators:
	 * "9876543210" passes, while "+919876543210" and "6876543210" fail.
	 */
	String numRegex = "^[789]\\d{9}$";
	/**
	 * wallet stays null until the first balance response has been parsed.
	 */
	public String wallet, sendmoneyres;
	RelativeLayout rs_no_internet, rl_full;
	TextView tv_balance_send;
	/**
	 * Created on the first request and reused by both request methods.
	 */
	RequestQueue requestQueue;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_wallet_send, container,
				false);
		settings = getActivity().getSharedPreferences(ConstValue.MAIN_PREF,
				Context.MODE_PRIVATE);
		// The empty-string defaults mean missing preferences still give non-null values, so the
		// null check in setMenuVisibility passes once this method has run.
		userid = settings.getString(KEY_USER_ID, "");
		user_code = settings.getString(KEY_USER_CODE, "");
		mobile = settings.getString("user_mobile", "");
		
		cd = new ConnectionDetector(getActivity());
		rs_no_internet = (RelativeLayout) view.findViewById(R.id.rs_no_internet);

		rl_full = (RelativeLayout) view.findViewById(R.id.rl_full);
		pb_wallet = (ProgressBar) view.findViewById(R.id.pb_wallet);
		if (cd.isConnectingToInternet()) {
			rs_no_internet.setVisibility(View.GONE);
			// The response is delivered later on the main thread, by which time tv_balance_send,
			// bound further down, is already assigned.
			get_wallet_balance(userid, user_code);
			rl_full.setVisibility(View.VISIBLE);
		} else {
			rl_full.setVisibility(View.GONE);
			rs_no_internet.setVisibility(View.VISIBLE);
		}
		

		
		iv_contact_send = (ImageView) view.findViewById(R.id.iv_contact_send);
		et_contact_send = (EditText) view.findViewById(R.id.et_contact_send);
		et_amount_send = (EditText) view.findViewById(R.id.et_amount_send);

		bt_wallet_send = (Button) view.findViewById(R.id.bt_wallet_send);
		bt_wallet_add = (Button) view.findViewById(R.id.bt_wallet_add);

		// getArguments() must be non-null here; code and flag each select an optional dialog
		// below.
		code = getArguments().getString("code");
		flag = getArguments().getString("flag");
		
		if (code != null && !code.equalsIgnoreCase("0")) {
			name = getArguments().getString("name");
			mobileno = getArguments().getString("mobile");
			ramount = getArguments().getString("amount");

		}

		// Only "request_money", in any letter case, shows this dialog; accepting just copies the
		// requester's number and amount into the fields, so the user still has to press send and
		// pass every check.
		if (code != null && !code.equalsIgnoreCase("")
				&& code.equalsIgnoreCase("request_money")) {
			new AlertDialog.Builder(getActivity())

			.setTitle(getString(R.string.request_money))

			.setMessage(
					getString(R.string.your_frnd)+ name + getString(R.string.wants) + ramount)

					.setPositiveButton(android.R.string.yes,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									et_contact_send.setText(mobileno);
									et_amount_send.setText(ramount);

								}
							}) .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
		                    public void onClick(DialogInterface dialog, int which) {
		                        // do nothing
		                    }
		                })
		                .setIcon(R.drawable.clients)
		                .show();

		}
		
		// "addbalance" reports the amount just added, taken from the "amount" argument; its
		// positive button copies whatever mobileno and ramount were loaded from the arguments.
		if (flag != null && !flag.equalsIgnoreCase("")
				&& flag.equalsIgnoreCase("addbalance")) {
			
			amount_bal = getArguments().getString("amount");
			new AlertDialog.Builder(getActivity())

			.setTitle(getString(R.string.congratulations))

			.setMessage(
					getString(R.string.successfully_added) + " "+ amount_bal)

					.setPositiveButton(android.R.string.yes,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									et_contact_send.setText(mobileno);
									et_amount_send.setText(ramount);

								}
							}) .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
		                    public void onClick(DialogInterface dialog, int which) {
		                        // do nothing
		                    }
		                })
		                .setIcon(R.drawable.clients)
		                .show();

		}

		iv_contact_send.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The picked contact comes back through onActivityResult under
				// REQUEST_CODE_PICK_CONTACTS.
				Intent contactIntent = new Intent(Intent.ACTION_PICK,
						ContactsContract.Contacts.CONTENT_URI);

				startActivityForResult(contactIntent,
						REQUEST_CODE_PICK_CONTACTS);
			}
		});

		tv_balance_send = (TextView) view.findViewById(R.id.tv_balance_send);

		bt_wallet_send.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				number = et_contact_send.getText().toString();

				// Checks run in order: number format, not the user's own number, non-empty amount,
				// minimum of 10, enough known balance, and then the confirmation dialog.
				if (!number.matches(numRegex)) {
					Toast.makeText(
							getActivity(),
							getString(R.string.dialog_enter_number_again),
							Toast.LENGTH_SHORT).show();
					et_contact_send.setText("");
				} else {

					// On a self-transfer both fields are cleared once the alert is shown,
					// whichever button is pressed.
					if(number.equalsIgnoreCase(mobile)){
						new AlertDialog.Builder(getActivity())

						.setTitle(getString(R.string.alert))

						.setMessage(getString(R.string.cannot_send_yourself))

						.setPositiveButton(android.R.string.yes,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								})

								.setNegativeButton(android.R.string.cancel,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog,
													int which) {

											}
										})

										.setIcon(R.drawable.clients)
										.show();
						
						et_contact_send.setText("");
						et_amount_send.setText("");
					} else {

						amount = et_amount_send.getText().toString();
						// toString() never returns null, so the empty-string test is what catches
						// a blank amount.
						if (amount.equalsIgnoreCase("") || amount == null) {
							Toast.makeText(getActivity(), getString(R.string.please_enter_amount), Toast.LENGTH_SHORT)
							.show();

						} 
						else if (Double.parseDouble(amount) <10) {

							// The minimum is 10: "9.5" is rejected here, while "10" goes on to the
							// balance check.
							Toast.makeText(getActivity(), getString(R.string.lessthan_10),
									Toast.LENGTH_SHORT).show();

						} 
						// Without a balance (not come yet, or its request failed) the server's own
						// check decides whether the wallet holds the amount.
						else if (wallet != null && Double.parseDouble(amount) > Double.parseDouble(wallet)) {

							// The known balance is lower than the amount; confirming opens
							// AddWalletBalance and finishes the host activity, so this screen is
							// left.
							new AlertDialog.Builder(getActivity())

							.setTitle(getString(R.string.alert))

							.setMessage(
									getString(R.string.transfer_more_than))

									.setPositiveButton(android.R.string.yes,
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(DialogInterface dialog,
														int which) {

													Intent intent = new Intent(
															getActivity(),
															AddWalletBalance.class);
													startActivity(intent);
													getActivity().finish();

												}
											})

											.setNegativeButton(android.R.string.cancel,
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(DialogInterface dialog,
																int which) {
														}
													})

													.setIcon(R.drawable.clients)
													.show();

						} 
						
						else {

							// The connection is checked again when the user confirms, not only
							// when the screen was built.
							new AlertDialog.Builder(getActivity())

							.setTitle(getString(R.string.dialog_attention))

							.setMessage(
									getString(R.string.tran_confirmation) + " " + amount + " " + getString(R.string.to) + " " + number + " " + getString(R.string.to_h_m) + "?")

									.setPositiveButton(android.R.string.yes,
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(DialogInterface dialog,
														int which) {

													if (cd.isConnectingToInternet()) {
														rs_no_internet
														.setVisibility(View.GONE);
														send_money(number);

														rl_full.setVisibility(View.VISIBLE);
													} else {
														rl_full.setVisibility(View.GONE);
														rs_no_internet
														.setVisibility(View.VISIBLE);
													}

												}
											})

											.setNegativeButton(android.R.string.cancel,
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(DialogInterface dialog,
																int which) {
														}
													})

													.setIcon(R.drawable.clients)
													.show();

						}
					}
				}
			}
		});

		bt_wallet_add.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(getActivity(),
						AddWalletBalance.class);
				startActivity(intent);
				getActivity().finish();

			}
		});

		return view;
	}

	/**
	 * userid is null until onCreateView has run, so calls that come before the views and cd exist
	 * are skipped; after that, every time the fragment becomes visible the balance is fetched
	 * again.
	 */
	public void setMenuVisibility(final boolean visible) {
		super.setMenuVisibility(visible);
		if (visible) {
			if (userid != null && user_code != null) {

				if (cd.isConnectingToInternet()) {
					rs_no_internet.setVisibility(View.GONE);
					get_wallet_balance(userid, user_code);
					rl_full.setVisibility(View.VISIBLE);
				} else {
					rl_full.setVisibility(View.GONE);
					rs_no_internet.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@SuppressWarnings("deprecation")
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);
		try {

			// The contact row is read first; only when HAS_PHONE_NUMBER is "1" are the Phone rows
			// for that contact id queried, and the first number found is used.
			if (reqCode == REQUEST_CODE_PICK_CONTACTS && resultCode == Activity.RESULT_OK) {
				String cNumber="";
				Uri contactData = data.getData();
				Cursor corsor = getActivity().getContentResolver().query(contactData, null, null,null, null);
				if (corsor.moveToFirst()) {
					id = corsor.getString(corsor.getColumnIndexOrThrow(BaseColumns._ID));
					String hasPhone = corsor.getString(corsor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER));
					if (hasPhone.equalsIgnoreCase("1")) {
						Cursor phones = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
										null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);
						phones.moveToFirst();
						// Strips the "+91" prefix, spaces and hyphens so the number can match
						// numRegex, e.g. "+91 98765-43210" becomes "9876543210".
						cNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).replace("+91", "").replace(" ", "").replace("-", "");
						phones.close();
						// An invalid number clears the field and closes the contact cursor before
						// returning early.
						if (!cNumber.matches(numRegex)) {
							Toast.makeText(getActivity(), getString(R.string.dialog_enter_number_again), Toast.LENGTH_SHORT).show();
							et_contact_send.setText("");
							corsor.close();
							return;
						} else {
							et_contact_send.setText(cNumber);
						}
					}
					// The display name is read and discarded; if reading it throws, the field is
					// set to cNumber, which is "" when the contact has no phone.
					try {
						corsor.getString(corsor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));


					} catch (Exception e) {
						et_contact_send.setText(cNumber);
					}
				}
				corsor.close();
			}
		} catch (Exception e) {
			// Any exception raised while reading the result, such as absent intent data, is only
			// printed.
			e.printStackTrace();
		}

	}

	/**
	 * Posts userid and user_code; a reply goes to showJSONforBalance, while an error hides the
	 * spinner and shows a toast.
	 */
	public void get_wallet_balance(final String userid, final String user_code) {
		Log.d("URLSEND", ConstValue.JSON_GET_WALLET_BALANCE);
		StringRequest request = new StringRequest(Request.Method.POST,
				ConstValue.JSON_GET_WALLET_BALANCE,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {

						showJSONforBalance(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// getString and getActivity need an attached fragment, so errors that
						// arrive after detaching are ignored.
						if (!isAdded()) return;
						pb_wallet.setVisibility(View.GONE);
						Toast.makeText(getActivity(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				// here you pass params
				params.put(KEY_USER_ID, userid);
				params.put(KEY_USER_CODE, user_code);
				return params;
			}
		};

		if (requestQueue == null) requestQueue = Volley.newRequestQueue(getActivity());
		requestQueue.add(request);
	}

	/**
	 * Expects {"data":[{"wallet":...}]} and keeps the balance as a string in wallet. On a
	 * JSONException the error is only printed, so the spinner stays visible and wallet keeps its
	 * previous value.
	 */
	private void showJSONforBalance(String response) {

		try {
			JSONObject jsonObj = new JSONObject(response);

			balance = jsonObj.getJSONArray(JSON_ARRAY);

			JSONObject c = balance.getJSONObject(0);

			wallet = c.getString(KEY_WALLET_BALANCE);

			tv_balance_send.setText(wallet);
			pb_wallet.setVisibility(View.GONE);
			tv_balance_send.setVisibility(View.VISIBLE);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Posts the recipient number, the amount field and userid; user_code is not part of this
	 * request.
	 */
	public void send_money(final String number) {

		Log.d("URLSENDMONEY", ConstValue.JSON_SEND_MONEY);
		StringRequest request = new StringRequest(Request.Method.POST,
				ConstValue.JSON_SEND_MONEY, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {

						showJSONforSendMoney(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (!isAdded()) return;
						Toast.makeText(getActivity(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				// here you pass params
				params.put(KEY_MOBILE_NO, number);
				params.put(KEY_AMOUNT, amount);
				params.put(KEY_USER_ID, userid);
				return params;
			}
		};

		if (requestQueue == null) requestQueue = Volley.newRequestQueue(getActivity());
		requestQueue.add(request);
	}

	/**
	 * Reads the "responce" key: any value other than "success" shows the same top-up dialog as the
	 * local balance check.
	 */
	private void showJSONforSendMoney(String response) {

		try {
			JSONObject returned_sendmoney = new JSONObject(response);

			String responce = returned_sendmoney.getString("responce");

			if (!responce.equalsIgnoreCase("success")) {

				new AlertDialog.Builder(getActivity())

				.setTitle(getString(R.string.alert))

				.setMessage(
						getString(R.string.transfer_more_than))

						.setPositiveButton(android.R.string.yes,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										Intent intent = new Intent(
												getActivity(),
												AddWalletBalance.class);
										startActivity(intent);
										getActivity().finish();

									}
								})

								.setNegativeButton(android.R.string.cancel,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog,
													int which) {
											}
										})

										.setIcon(R.drawable.clients)
										.show();

			} else {

				// On success the new balance is read from data[0].wallet and only displayed; the
				// wallet field is not updated, so later local checks use the older value until the
				// next balance fetch.
				sendmoney = returned_sendmoney.getJSONArray(JSON_ARRAY);

				JSONObject c = sendmoney.getJSONObject(0);

				sendmoneyres = c.getString(KEY_WALLET_BALANCE);

				tv_balance_send.setText(sendmoneyres);

				new AlertDialog.Builder(getActivity())

				.setTitle(getString(R.string.hurray))

				.setMessage(
						getString(R.string.transaction_success))

						.setPositiveButton(android.R.string.yes,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								})

										.setIcon(R.drawable.clients)
										.show();

				// Both inputs are cleared only after a successful transfer, so a failed one leaves
				// them for another try.
				et_contact_send.setText("");
				et_amount_send.setText("");

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the queue's dispatchers so requests still queued are not processed once the
		// fragment is gone.
		if (requestQueue != null) requestQueue.stop();
	}

}
