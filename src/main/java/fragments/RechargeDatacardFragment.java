/*
 * Drives a data-card recharge form in which a number field, an operator spinner and an amount
 * field lead, after local checks, to chained POST requests. Typing a tenth character or picking a
 * contact asks the server for the number's operator code, and set_op_spinner turns that code into
 * a spinner position. onItemSelected then fills the shared code and ocode fields from that
 * position. The recharge button validates the number and amount, stores them in mobileno and
 * amount, and fetches the wallet balance. showJSONforBalance compares the balance with the amount
 * and, after a confirm dialog, get_all_details posts the recharge using those stored values. All
 * requests share one lazily created Volley queue, and each user action first rechecks
 * connectivity, swapping the form for the no-internet layout when offline.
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
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.quaveto.BrowseplanActivity;
import com.quaveto.R;
import com.quaveto.SelectstateActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.ConnectionDetector;

/**
 * Acts as its own spinner listener, so every selection goes through onItemSelected, whether the
 * user makes it or set_op_spinner and showJSONforRecharge call setSelection.
 */
public class RechargeDatacardFragment extends Fragment implements AdapterView.OnItemSelectedListener {

    /**
     * Key shared by two responses: under it the operator lookup returns an object, and the balance
     * call returns an array whose first element holds the wallet.
     */
    public static final String JSON_ARRAY = "data";
    /**
     * POST parameter names used by get_all_details, get_operators and get_wallet_balance.
     */
    public static final String KEY_MOBILE_NO = "mobile";
    public static final String KEY_AMOUNT = "amount";
    public static final String KEY_MOBILE_OPERATOR = "operator";
    public static final String KEY_RADIO = "radio_btn";
    public static final String KEY_USER_ID = "userid";
    /**
     * Field read from the first element of the balance response's data array.
     */
    public static final String KEY_WALLET_BALANCE = "wallet";
    /**
     * Field of the operator lookup's data object that holds the code passed to set_op_spinner.
     */
    public static final String OPERATOR_CODE = "operator_code";
    public SharedPreferences settings;
    /**
     * Whichever request method runs first creates this queue, the later ones reuse it, and
     * onDestroy stops it.
     */
    RequestQueue requestQueue;
    /**
     * Last balance text from the server, kept as a string and parsed with Double.parseDouble only
     * for the comparison.
     */
    public String wallet;
    static String mobile_res;
    RelativeLayout rs_no_internet;
    Bundle mobile_recharge_mobile;
    static String radio_btn;
    Button datacard_recharge_id,bt_datacard_browse_plan;
    /**
     * Request code that onActivityResult checks to recognise the contact picker's answer.
     */
    private static final int REQUEST_CODE_PICK_CONTACTS = 1;
    /**
     * Queried before every action; the result decides whether ll_full or rs_no_internet is shown.
     */
    public ConnectionDetector cd;
    LinearLayout ll_full;
    JSONArray mobile_rec = null;
    String userid;
    /**
     * operator holds the code from the last successful operator lookup.
     */
    String operator, operator2;
    EditText et_mobile_amount, et_number;
    /**
     * id receives the picked contact's _ID and starts as -1; mobileno and amount are set by the
     * recharge button and read later by the balance response and the confirm dialog.
     */
    String id = "-1", amount, mobileno,ocode;
    ImageView contactIv;
    String countryCode = "+91";
    /**
     * The whole string must be ten digits starting with 7, 8 or 9, checked after stripping +91,
     * spaces and dashes. So 9876543210 passes, while 6876543210 or a nine-digit entry fails.
     */
    String numRegex = "^[789]\\d{9}$";
    private JSONObject operators = null;
    private JSONArray balance = null;
    /**
     * Set by onItemSelected: item is the visible spinner text, and code is the letter code from
     * getCode, which is posted as the operator and tested against "00" to mean that no operator is
     * chosen.
     */
    String item,code;
    Spinner spinner;
    /**
     * Values handed in through the fragment arguments to refill the form; ocode2 and amount2 start
     * as empty strings.
     */
    String mobile,ocode2="",amount2="",mobilenum;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recharge_datacard, container, false);
        cd = new ConnectionDetector(getActivity());
        rs_no_internet = (RelativeLayout) view.findViewById(R.id.rs_no_internet);
        ll_full = (LinearLayout) view.findViewById(R.id.ll_full);
        settings = getActivity().getSharedPreferences(ConstValue.MAIN_PREF, Context.MODE_PRIVATE);
        // userid comes from the main preferences and defaults to empty; it is posted with both the
        // balance request and the recharge request.
        userid = settings.getString("userid", "");
        if (cd.isConnectingToInternet()) {
            rs_no_internet.setVisibility(View.GONE);
            ll_full.setVisibility(View.VISIBLE);
            contactIv = (ImageView) view.findViewById(R.id.iv_datacard_contactid);
            et_number = (EditText) view.findViewById(R.id.et_datacard_number);
            et_number.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                // Reacts to each edit: clearing the field resets the spinner to position 0, and
                // reaching exactly 10 characters asks the server for the operator. The lookup runs
                // on whatever 10 characters are present, without the +91, space and dash cleanup
                // that the recharge button applies.
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    if (cd.isConnectingToInternet()) {
                        rs_no_internet.setVisibility(View.GONE);
                        ll_full.setVisibility(View.VISIBLE);
                        int len = et_number.getText().length();
                        if (len == 0) {
                            spinner.setSelection(0);
                        }
                        if (len == 10) {
                            get_operators(et_number.getText().toString());
                        }
                    } else {
                        ll_full.setVisibility(View.GONE);
                        rs_no_internet.setVisibility(View.VISIBLE);
                    }
                }
            });
            et_mobile_amount = (EditText) view.findViewById(R.id.et_datacard_amount);
            datacard_recharge_id = (Button) view.findViewById(R.id.datacard_recharge_id);
            bt_datacard_browse_plan = (Button) view.findViewById(R.id.bt_datacard_browse_plan);
            spinner = (Spinner) view.findViewById(R.id.spinner);
            // Because this fragment is the listener, both user picks and programmatic setSelection
            // calls update code and ocode.
            spinner.setOnItemSelectedListener(this);
            bt_datacard_browse_plan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cd.isConnectingToInternet()) {
                        rs_no_internet.setVisibility(View.GONE);
                        ll_full.setVisibility(View.VISIBLE);

                        // getCode returns "00" for position 0, meaning no operator. So a chosen
                        // operator opens the state picker with both codes and the typed number,
                        // and no operator opens the plan browser with only the datacard tag.
                        if(!code.equalsIgnoreCase("00")) {
                            Intent intent = new Intent(getActivity(), SelectstateActivity.class);
                            // The ocode, mobile and mobilenum extra names match the argument keys
                            // read further down in onCreateView.
                            intent.putExtra("code", code);
                            intent.putExtra("ocode",ocode);
                            intent.putExtra("mobile","datacard");
                            intent.putExtra("mobilenum",et_number.getText().toString());
                            startActivity(intent);
                        }else {
                            Intent intent = new Intent(getActivity(), BrowseplanActivity.class);
                            intent.putExtra("mobile","datacard");
                            startActivity(intent);
                        }
                    } else {
                        ll_full.setVisibility(View.GONE);
                        rs_no_internet.setVisibility(View.VISIBLE);
                    }
                }
            });

            contactIv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (cd.isConnectingToInternet()) {
                        rs_no_internet.setVisibility(View.GONE);
                        ll_full.setVisibility(View.VISIBLE);

                        // Opens the system contact picker; the chosen contact comes back through
                        // onActivityResult tagged with REQUEST_CODE_PICK_CONTACTS.
                        Intent contactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        startActivityForResult(contactIntent, REQUEST_CODE_PICK_CONTACTS);
                    } else {
                        ll_full.setVisibility(View.GONE);
                        rs_no_internet.setVisibility(View.VISIBLE);
                    }
                }

            });

            // Create an ArrayAdapter using the string array and a default spinner layout
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                    R.array.operator_array_datacard, android.R.layout.simple_spinner_item);
            // Specify the layout to use when the list of choices appears
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // Apply the adapter to the spinner
            spinner.setAdapter(adapter);

            // The arguments refill the form only when mobile is "datacard" and a non-empty amount
            // was passed; otherwise the fields start empty.
            amount2 = getArguments().getString("amount");
            mobile = getArguments().getString("mobile");
            ocode2 = getArguments().getString("ocode");
            mobilenum = getArguments().getString("mobilenum");
            if (mobile != null && mobile.equalsIgnoreCase("datacard") && amount2 != null && !amount2.equalsIgnoreCase("")) {
                et_mobile_amount.setText(amount2);
                // Setting the number runs the TextWatcher, so a 10-character mobilenum also starts
                // an operator lookup. Its answer arrives after set_op_spinner(ocode2) has run and
                // can replace that selection.
                et_number.setText(mobilenum);
                set_op_spinner(ocode2);
            }
            datacard_recharge_id.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (cd.isConnectingToInternet()) {
                        rs_no_internet.setVisibility(View.GONE);
                        ll_full.setVisibility(View.VISIBLE);


                        // Normalises the typed number before validation by removing every +91,
                        // space and dash. For example, "+91 98765-43210" becomes "9876543210",
                        // which matches numRegex.
                        mobileno = et_number.getText().toString();
                        mobileno = mobileno.replace("+91", "");
                        mobileno = mobileno.replace(" ", "");
                        mobileno = mobileno.replace("-", "");

                        // On a mismatch the field is cleared, which through the TextWatcher also
                        // resets the spinner to position 0.
                        if (!mobileno.matches(numRegex)){
                            Toast.makeText(getActivity(), "Invalid number! Please enter your 10 digit number again.", Toast.LENGTH_SHORT).show();
                            et_number.setText("");
                        }else {
                            amount = et_mobile_amount.getText().toString();
                            if (amount != null && !amount.equalsIgnoreCase("")) {
                                // Accepted amounts are whole numbers from 10 up to 98999 inclusive;
                                // any other text is refused before parseInt sees it.
                                if (!amount.matches("\\d{1,9}")) {
                                    Toast.makeText(getActivity(), "Please enter valid amount", Toast.LENGTH_SHORT).show();
                                } else if (Integer.parseInt(amount) >= 10) {
                                    if (Integer.parseInt(amount) >= 99000) {
                                        Toast.makeText(getActivity(), "Please enter valid amount", Toast.LENGTH_SHORT).show();
                                    } else if ("00".equals(code)) {
                                        Toast.makeText(getActivity(), getString(R.string.recharge_choose_operator), Toast.LENGTH_SHORT).show();
                                    } else {
                                        if (cd.isConnectingToInternet()) {
                                            rs_no_internet.setVisibility(View.GONE);
                                            ll_full.setVisibility(View.VISIBLE);
                                            // mobileno and amount stay in fields rather than being
                                            // passed along; the balance response reads them both
                                            // to decide and to build the confirm dialog.
                                            get_wallet_balance(userid);
                                        } else {
                                            ll_full.setVisibility(View.GONE);
                                            rs_no_internet.setVisibility(View.VISIBLE);
                                        }
                                    }
                                } else {
                                    Toast.makeText(getActivity(), "Please enter amount more than 10", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(getActivity(), "Please enter amount", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        ll_full.setVisibility(View.GONE);
                        rs_no_internet.setVisibility(View.VISIBLE);
                    }

                }
            });
        } else {
            ll_full.setVisibility(View.GONE);
            rs_no_internet.setVisibility(View.VISIBLE);
        }
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == REQUEST_CODE_PICK_CONTACTS && resultCode == Activity.RESULT_OK) {
                Uri contactData = data.getData();
                Cursor corsor = getActivity().getContentResolver().query(contactData, null, null, null, null);
                if (corsor.moveToFirst()) {
                    // The contact _ID is kept in the id field and used as the selection argument
                    // for the phone query.
                    id = corsor.getString(corsor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                    String hasPhone = corsor.getString(corsor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                    String cNumber = "";
                    // HAS_PHONE_NUMBER is compared as the text "1"; a contact without a phone
                    // skips to the name read with cNumber still empty.
                    if (hasPhone.equalsIgnoreCase("1")) {
                        Cursor phones = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                        // Only the first phone row is used, even when the contact has several
                        // numbers.
                        phones.moveToFirst();
                        cNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        cNumber = cNumber.replace("+91", "");
                        cNumber = cNumber.replace(" ", "");
                        cNumber = cNumber.replace("-", "");
                        // A bad number clears the field and returns before the name read below.
                        if (!cNumber.matches(numRegex)){
                            Toast.makeText(getActivity(), "Invalid number! Please enter your 10 digit number again.", Toast.LENGTH_SHORT).show();
                            et_number.setText("");
                            return;
                        }
                        // Setting the field runs the TextWatcher, so a valid 10-digit number
                        // starts the operator lookup.
                        et_number.setText(cNumber);

                    }
                    try {
                        // The display name is read and discarded; only if that read throws is the
                        // field set again to cNumber, which is empty when the contact had no
                        // phone.
                        corsor.getString(corsor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    } catch (Exception e) {
                        et_number.setText(cNumber);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        item = parent.getItemAtPosition(position).toString();
        code = getCode(position);
        ocode = getOCode(position);
        Log.d("mCode",code+"-"+item+"-"+ocode);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Maps a spinner position to the letter code that is posted as the operator and compared with
     * "00". Position 0 gives "00", and any position above 13 gives an empty string. Positions
     * index the entries of R.array.operator_array_datacard, so reordering that array changes which
     * code each entry yields.
     */
    public String getCode(int position){

        return  (position==0)?"00":
                (position==1)?"ATD":
                        (position==2)?"BSD":
                                (position==3)?"IDXD":
                                        (position==4)?"IDYD":
                                                (position==5)?"VFD":
                                                        (position==6)?"RLD":
                                                                (position==7)?"UND":
                                                                        (position==8)?"MSD":
                                                                                (position==9)?"ALD":
                                                                                        (position==10)?"TID":
                                                                                                (position==11)?"MTDD":
                                                                                                        (position==12)?"MTMD":
                                                                                                               (position==13)?"VDD"
                                                                                                                :"";
    }

    /**
     * Maps a spinner position to the operator code sent to SelectstateActivity as ocode. Positions
     * 3 and 4 both give "8", and position 10 gives "TI", for which set_op_spinner has no case.
     */
    public String getOCode(int position){

        return  (position==0)?"00":
                (position==1)?"28":
                        (position==2)?"3":
                                (position==3)?"8":
                                        (position==4)?"8":
                                                (position==5)?"22":
                                                        (position==6)?"12":
                                                                (position==7)?"19":
                                                                        (position==8)?"10":
                                                                                (position==9)?"1":
                                                                                        (position==10)?"TI":
                                                                                                (position==11)?"20":
                                                                                                        (position==12)?"6":
                                                                                                                (position==13)?"5"
                                                                                                                  :"";

    }

    /**
     * The confirm dialog in showJSONforBalance calls this with the letter code from getCode, such
     * as VFD, as the operator, not with ocode.
     */
    public void get_all_details(final String operator, final String mobileno, final String amount) {

        // Posts the operator, number, amount, the fixed radio value "noradio" and the stored
        // userid. A failed request shows "something went wrong".
        StringRequest request = new StringRequest(Request.Method.POST, ConstValue.GET_PREPAID_MOBILE_RECHARGE, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Both callbacks return early when the fragment has no activity, since getString
                // and the dialogs need one.
                if (getActivity() == null) return;
                showJSONforRecharge(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put(KEY_MOBILE_OPERATOR, operator);
                params.put(KEY_MOBILE_NO, mobileno);
                params.put(KEY_AMOUNT, amount);
                params.put(KEY_RADIO, "noradio");
                params.put(KEY_USER_ID, userid);

                return params;
            }
        };

        // The first of the three request methods to run creates the shared queue; later calls
        // reuse it.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(request);
    }

    /**
     * Expects a JSON object whose "response" is "success". Any other value shows the failure
     * toast, and text that does not parse is only printed.
     */
    private void showJSONforRecharge(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            String status = jsonObject.getString("response");
            if (status.equalsIgnoreCase("success")) {
                // Clearing the fields resets the form: emptying the number runs the TextWatcher,
                // and setSelection(0) sets code back to "00" through onItemSelected.
                et_number.setText("");
                et_mobile_amount.setText("");
                spinner.setSelection(0);
                new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.hurray)).setMessage(getString(R.string.recharge_successful))
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setIcon(R.drawable.clients)
                        .show();
            } else {
                Toast.makeText(getActivity(), getString(R.string.recharge_failed), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the number to the operator lookup; network errors are ignored, leaving the spinner
     * unchanged.
     */
    public void get_operators(final String number) {

        StringRequest request = new StringRequest(Request.Method.POST, ConstValue.JSON_GET_OPERATORS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                showJSONforOperators(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put(KEY_MOBILE_NO, number);
                return params;
            }
        };

        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(request);
    }

    /**
     * Expects response "success" with a data object holding operator_code; any other answer leaves
     * the spinner as it is.
     */
    private void showJSONforOperators(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            String status = jsonObject.getString("response");
            if (status.equalsIgnoreCase("success")) {
                operators = jsonObject.getJSONObject(JSON_ARRAY);
                operator = operators.getString(OPERATOR_CODE);
                set_op_spinner(operator);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Selects the spinner entry that matches the given operator code
    public void set_op_spinner(String op_code) {
        // Each code maps back to a position from getOCode; for example, "22" selects 5. "8" always
        // selects 3, so position 4, which shares that code, is never chosen here. "17", "13", "9",
        // "TI" and any unknown code fall back to position 0, which onItemSelected turns into code
        // "00".
        switch (op_code) {
            case "28":
                spinner.setSelection(1);
                break;

            case "3":
                spinner.setSelection(2);
                break;

            case"8":
                spinner.setSelection(3);
                break;

            case "22":
                spinner.setSelection(5);
                break;

            case "12":
                spinner.setSelection(6);
                break;

            case "19":
                spinner.setSelection(7);
                break;

            case "10":
                spinner.setSelection(8);
                break;

            case "5":
                spinner.setSelection(13);
                break;

            case "1":
                spinner.setSelection(9);
                break;

            case "6":
                spinner.setSelection(12);
                break;

            case "20":
                spinner.setSelection(11);
                break;

            case "17":
                spinner.setSelection(0);
                break;

            case "13":
                spinner.setSelection(0);
                break;

            case "9":
                spinner.setSelection(0);
                break;

            default:
                spinner.setSelection(0);
                break;
        }
    }

    /**
     * Serves as the first network step of a recharge: it posts the user id and hands the answer to
     * showJSONforBalance, which needs mobileno and amount already set by the recharge button.
     */
    public void get_wallet_balance(final String user_id) {
        Log.d("URLQR", ConstValue.JSON_GET_WALLET_BALANCE);
        StringRequest request = new StringRequest(Request.Method.POST, ConstValue.JSON_GET_WALLET_BALANCE, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (getActivity() == null) return;
                showJSONforBalance(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put(KEY_USER_ID, user_id);
                return params;
            }
        };

        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(request);
    }

    private void showJSONforBalance(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            // The balance comes from the first element of the data array, under the wallet key.
            balance = jsonObject.getJSONArray(JSON_ARRAY);
            wallet = balance.getJSONObject(0).getString(KEY_WALLET_BALANCE);
            // Recharge is allowed only when the balance is strictly greater than the amount. For
            // example, a wallet of 100 and an amount of 100 shows the insufficient-balance dialog.
            // The balance may carry paise; the amount is the one checked before the request.
            if (Double.parseDouble(wallet) <= Double.parseDouble(amount)) {

                new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.insufficient_balance)).setMessage(getString(R.string.recharge_not_done))
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setIcon(R.drawable.clients)
                        .show();

            } else {
                // The dialog shows the stored mobileno and amount. Tapping yes posts the recharge
                // with code, mobileno and amount as they are at that moment, while tapping no only
                // closes the dialog.
                new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.dialog_attention)).setMessage(getString(R.string.recharge_sure) + " " + mobileno + " " + getString(R.string.recharge_sure_of) + amount + "?")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                get_all_details(code, mobileno, amount);
                            }
                        }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                        .setIcon(R.drawable.clients)
                        .show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the shared queue, if one was created, when the fragment is destroyed.
        if (requestQueue != null) requestQueue.stop();
    }
}
