/*
 * Lets the user recharge a mobile number from a wallet balance. The number is typed or picked from
 * contacts, and a prepaid/postpaid radio choice decides which of two operator spinners is shown.
 * Once the field holds ten characters, the number is posted to an operator lookup whose reply
 * preselects both spinners through set_op_spinner. Submitting checks the number and amount, then
 * fetches the balance; showJSONforBalance asks for confirmation and only on Yes calls
 * get_all_details, whose success reply clears the form. The fields code, ocode, radio_btn,
 * mobileno and amount carry state between these asynchronous steps, and each user action first
 * checks connectivity, swapping the form for a no-internet panel when offline.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
 * Both spinners report to this fragment as their OnItemSelectedListener, so a single callback
 * keeps code and ocode in step with whichever spinner belongs to the current radio choice.
 */
public class RechargeMobileFragment extends Fragment implements AdapterView.OnItemSelectedListener {

    Button mobile_recharge_id, browse_plan_mobile;
    EditText et_number, et_mobile_amount;
    /**
     * mobile, amount2, ocode2 and mobilenum are read from the fragment arguments in onCreateView
     * to prefill the form; mobileno is the cleaned number kept from submit so the confirm dialog
     * and the recharge request use the same value.
     */
    String mobile, mobileno, operator, ocode2, mobilenum, amount2;
    Spinner spinner, spinnerpost;
    String operator2;
    ImageView contactIv;
    /**
     * Holds the _ID of the last picked contact and is passed as the selection argument of the
     * phone-number query in onActivityResult.
     */
    String id = "-1";
    String countryCode = "+91";
    Bundle mobile_recharge_mobile;
    String amount;
    String item;
    /**
     * Key read from the "data" object of the operator lookup reply; its value is handed to
     * set_op_spinner.
     */
    public static final String OPERATOR_CODE = "operator_code";
    private JSONObject operators = null;
    public String wallet;

    /**
     * The "data" array of the balance reply; only its element 0 is read.
     */
    private JSONArray balance = null;
    RadioGroup rg_mobile;
    /**
     * Accepts exactly ten digits whose first digit is 7, 8 or 9: "9876543210" matches, while
     * "6876543210" and "98765" do not. It is applied only after "+91", spaces and hyphens have
     * been stripped.
     */
    String numRegex = "^[789]\\d{9}$";
    static String mobile_res;
    public static final String KEY_USER_ID = "userid";
    public SharedPreferences settings;
    RequestQueue requestQueue;
    String userid;
    WalletQRFragment walletQRFragment;
    /**
     * Static, so it is shared by every instance of this fragment. It holds the checked radio
     * button's text, is compared with "Prepaid" in onItemSelected and on submit, and is read again
     * each time the recharge request builds its parameters.
     */
    static String radio_btn;
    /**
     * The request code that onActivityResult requires before it reads a contact.
     */
    private static final int REQUEST_CODE_PICK_CONTACTS = 1;
    public ConnectionDetector cd;
    RadioButton radioMobile;
    int radioButtonId;

    /**
     * In every connectivity branch exactly one of these two is made visible: the form when
     * connected, the no-internet panel otherwise.
     */
    RelativeLayout rs_no_internet;
    LinearLayout ll_full;



    /**
     * Inflates the layout and reads userid from preferences. All view lookups, listeners, adapters
     * and argument prefill run only when the device is connected at creation. Offline, only the
     * no-internet panel is shown, and every field other than rs_no_internet and ll_full is left
     * unassigned, so no listener is ever attached.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recharge_mobile, container, false);

        settings = getActivity().getSharedPreferences(ConstValue.MAIN_PREF, Context.MODE_PRIVATE);
        // Falls back to "" when no user id is stored; the value is sent with both the
        // wallet-balance and the recharge requests.
        userid = settings.getString(KEY_USER_ID, "");

        walletQRFragment = new WalletQRFragment();

        cd = new ConnectionDetector(getActivity());
        rs_no_internet = (RelativeLayout) view.findViewById(R.id.rs_no_internet);
        ll_full = (LinearLayout) view.findViewById(R.id.ll_full);

        if (cd.isConnectingToInternet()) {
            rs_no_internet.setVisibility(View.GONE);
            ll_full.setVisibility(View.VISIBLE);

        contactIv = (ImageView) view.findViewById(R.id.contactid);

        et_number = (EditText) view.findViewById(R.id.et_number);
            // Fires on every edit, including setText from a contact pick, from the argument
            // prefill or from a form reset.
            et_number.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (cd.isConnectingToInternet()) {
                        rs_no_internet.setVisibility(View.GONE);
                        ll_full.setVisibility(View.VISIBLE);
                        // Uses the raw text length, so separators count. Clearing the field resets
                        // the prepaid spinner to position 0, which makes code "00" through
                        // onItemSelected. Only a length of exactly 10 starts the lookup: pasting
                        // "+91 98765 43210" (15 characters) triggers nothing.
                        int length = et_number.getText().length();
                        if (length == 0) {
                            spinner.setSelection(0);
                        }
                        if (length == 10) {
                            get_operators(et_number.getText().toString());
                        }
                    } else {
                        ll_full.setVisibility(View.GONE);
                        rs_no_internet.setVisibility(View.VISIBLE);
                    }


                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

        et_mobile_amount = (EditText) view.findViewById(R.id.et_mobile_amount);
        rg_mobile = (RadioGroup) view.findViewById(R.id.rg_mobile);
        // The layout must check one button by default, because the id read here is used straight
        // away to fetch the button and read its text.
        radioButtonId = rg_mobile.getCheckedRadioButtonId();
        mobile_recharge_id = (Button) view.findViewById(R.id.mobile_recharge_id);
        browse_plan_mobile = (Button) view.findViewById(R.id.browse_plan_mobile);



        radioMobile = (RadioButton) rg_mobile.findViewById(radioButtonId);
        // radio_btn starts as the button's text, so the labels must read "Prepaid" or "Postpaid"
        // for the comparisons in onItemSelected and on submit to pick the right table.
        radio_btn = radioMobile.getText().toString();

        spinner = (Spinner) view.findViewById(R.id.spinner);
        spinnerpost = (Spinner) view.findViewById(R.id.spinnerpost);
        spinner.setOnItemSelectedListener(this);
        spinnerpost.setOnItemSelectedListener(this);

        // Uses whatever code the last onItemSelected or radio change left behind. With an operator
        // chosen, it opens SelectstateActivity with code, ocode and the typed number. With "00",
        // it opens BrowseplanActivity carrying only the "mobile" marker.
        browse_plan_mobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cd.isConnectingToInternet()) {
                    rs_no_internet.setVisibility(View.GONE);
                    ll_full.setVisibility(View.VISIBLE);
                    if (!code.equalsIgnoreCase("00")) {
                        Intent intent = new Intent(getActivity(), SelectstateActivity.class);
                        intent.putExtra("code", code);
                        intent.putExtra("ocode", ocode);
                        intent.putExtra("mobile", "mobile");
                        intent.putExtra("mobilenum", et_number.getText().toString());
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), BrowseplanActivity.class);
                        intent.putExtra("mobile", "mobile");
                        startActivity(intent);
                    }
                } else {
                    ll_full.setVisibility(View.GONE);
                    rs_no_internet.setVisibility(View.VISIBLE);
                }
            }
        });

        // Recomputes code from the spinner that becomes visible, because switching radio buttons
        // alone does not make onItemSelected fire. The postpaid branch leaves ocode at its last
        // prepaid value and hides the browse-plan button.
        rg_mobile.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                if (cd.isConnectingToInternet()) {
                    rs_no_internet.setVisibility(View.GONE);
                    ll_full.setVisibility(View.VISIBLE);
                    if (checkedId == R.id.rb_mobile_prepaid) {
                        spinnerpost.setVisibility(View.GONE);
                        spinner.setVisibility(View.VISIBLE);
                        browse_plan_mobile.setVisibility(View.VISIBLE);
                        radio_btn = "Prepaid";
                        code = getCode(spinner.getSelectedItemPosition());
                    } else {
                        radio_btn = "Postpaid";
                        code = get_postpaid_code(spinnerpost.getSelectedItemPosition());
                        spinnerpost.setVisibility(View.VISIBLE);
                        spinner.setVisibility(View.GONE);
                        browse_plan_mobile.setVisibility(View.GONE);
                    }
                } else {
                    ll_full.setVisibility(View.GONE);
                    rs_no_internet.setVisibility(View.VISIBLE);
                }
            }


        });

        // Starts the system contact picker; the chosen contact comes back through onActivityResult
        // with REQUEST_CODE_PICK_CONTACTS.
        contactIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (cd.isConnectingToInternet()) {
                    rs_no_internet.setVisibility(View.GONE);
                    ll_full.setVisibility(View.VISIBLE);
                    Intent contactIntent = new Intent(
                            Intent.ACTION_PICK,
                            ContactsContract.Contacts.CONTENT_URI);
                    startActivityForResult(contactIntent, REQUEST_CODE_PICK_CONTACTS);
                } else {
                    ll_full.setVisibility(View.GONE);
                    rs_no_internet.setVisibility(View.VISIBLE);
                }

            }
        });

        // The order of operator_array must line up with the getCode and getOCode tables, and the
        // order of operator_array_post with get_postpaid_code, since only positions cross between
        // them.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.operator_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        ArrayAdapter<CharSequence> adapterpost = ArrayAdapter.createFromResource(getActivity(),
                R.array.operator_array_post, android.R.layout.simple_spinner_item);
        adapterpost.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerpost.setAdapter(adapterpost);

        // The fragment must be created with an arguments Bundle; any key missing from it reads as
        // null.
        amount2 = getArguments().getString("amount");
        mobile = getArguments().getString("mobile");
        ocode2 = getArguments().getString("ocode");
        mobilenum = getArguments().getString("mobilenum");


        // Prefills only when mobile is "mobile" (ignoring case) and amount2 is non-empty. ocode2
        // must then be non-null, because a switch on a null String throws. Example: mobilenum
        // "9876543210" with ocode2 "28" selects prepaid position 1 and postpaid position 1.
        // Setting the ten-digit number also fires the lookup, whose reply may select again.
        if (mobile != null && !mobile.equalsIgnoreCase("") && mobile.equalsIgnoreCase("mobile")) {
            if (amount2 != null && !amount2.equalsIgnoreCase("")) {
                et_mobile_amount.setText(amount2);
                et_number.setText(mobilenum);
                set_op_spinner(ocode2);
            }
        }


        // Checks run in a fixed order: connectivity, number, amount present, digits only, lower
        // bound, upper bound, then operator chosen. Only when all pass is the balance fetched.
        mobile_recharge_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (cd.isConnectingToInternet()) {
                    rs_no_internet.setVisibility(View.GONE);
                    ll_full.setVisibility(View.VISIBLE);
                    // Reads the radio group again, since the user may have switched between
                    // prepaid and postpaid after creation.
                    radioButtonId = rg_mobile.getCheckedRadioButtonId();
                    radioMobile = (RadioButton) rg_mobile.findViewById(radioButtonId);
                    radio_btn = radioMobile.getText().toString();
                    if (radio_btn.equalsIgnoreCase("Postpaid")) {
                        spinner.setVisibility(View.GONE);
                        spinnerpost.setVisibility(View.VISIBLE);
                    }

                    // Strips the "+91" text, spaces and hyphens anywhere in the input, so "+91
                    // 98765-43210" becomes "9876543210" and passes numRegex.
                    mobileno = et_number.getText().toString();
                    mobileno = mobileno.replace("+91", "");
                    mobileno = mobileno.replace(" ", "");
                    mobileno = mobileno.replace("-", "");
                    if (!mobileno.matches(numRegex)) {
                        Toast.makeText(getActivity(), getString(R.string.dialog_enter_number_again), Toast.LENGTH_SHORT).show();
                        // Clearing the field fires the TextWatcher with length 0, which also
                        // resets the prepaid spinner.
                        et_number.setText("");
                    } else {
                        amount = et_mobile_amount.getText().toString();
                        if (amount != null && !amount.equalsIgnoreCase("")) {
                            // Allowing at most nine digits keeps Integer.parseInt below int
                            // overflow. Leading zeros pass: "0050" is accepted as 50, but the
                            // string "0050" is what gets shown and sent.
                            if (!amount.matches("\\d{1,9}")) {
                                Toast.makeText(getActivity(), getString(R.string.enter_valid_amount), Toast.LENGTH_SHORT).show();
                            } else if (Integer.parseInt(amount) >= 10) {

                                if (Integer.parseInt(amount) >= 99000) {
                                    Toast.makeText(getActivity(), getString(R.string.enter_valid_amount), Toast.LENGTH_SHORT).show();
                                } else if ("00".equals(code)) {
                                    Toast.makeText(getActivity(), getString(R.string.recharge_choose_operator), Toast.LENGTH_SHORT).show();
                                } else {

                                    if (cd.isConnectingToInternet()) {
                                        rs_no_internet.setVisibility(View.GONE);
                                        ll_full.setVisibility(View.VISIBLE);
                                        // mobileno and amount as captured here are the values the
                                        // confirm dialog shows and the recharge request sends
                                        // later.
                                        get_wallet_balance(userid);
                                    } else {
                                        ll_full.setVisibility(View.GONE);
                                        rs_no_internet.setVisibility(View.VISIBLE);
                                    }
                                }
                            } else {
                                Toast.makeText(getActivity(), getString(R.string.add_more_than_10), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.enter_amount), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    ll_full.setVisibility(View.GONE);
                    rs_no_internet.setVisibility(View.VISIBLE);
                }
            }
        });

        }

        else {
            ll_full.setVisibility(View.GONE);
            rs_no_internet.setVisibility(View.VISIBLE);
        }

        return view;
    }


    /**
     * Acts only on REQUEST_CODE_PICK_CONTACTS with RESULT_OK. It reads the first row of the
     * returned contact for its _ID and HAS_PHONE_NUMBER, then queries the phone table for that id.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String number = null;
        try {
            if (requestCode == REQUEST_CODE_PICK_CONTACTS && resultCode == Activity.RESULT_OK) {
                Uri contactData = data.getData();

                Cursor corsor = getActivity().getContentResolver().query(contactData, null, null, null, null);

                if (corsor.moveToFirst()) {

                    id = corsor.getString(corsor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));

                    String hasPhone = corsor.getString(corsor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

                    String cNumber = "";
                    // HAS_PHONE_NUMBER is read as a string and compared with "1"; a contact
                    // without a phone skips straight to the display-name block.
                    if (hasPhone.equalsIgnoreCase("1")) {
                        // Only the first phone row of the contact is used.
                        Cursor phones = getActivity().getContentResolver().query(
                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                                        + " = ?", new String[]{id}, null);
                        phones.moveToFirst();

                        cNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));


                        // Cleans the number the same way submit does, so "+91-98765 43210" becomes
                        // "9876543210".
                        cNumber = cNumber.replace("+91", "");
                        cNumber = cNumber.replace(" ", "");
                        cNumber = cNumber.replace("-", "");
                        // A number that fails numRegex clears the field and returns before the
                        // display-name block runs.
                        if (!cNumber.matches(numRegex)) {
                            Toast.makeText(getActivity(), getString(R.string.dialog_enter_number_again), Toast.LENGTH_SHORT).show();
                            et_number.setText("");
                            return;
                        } else {
                            number = cNumber;
                            // Setting ten digits fires the TextWatcher, which starts the operator
                            // lookup.
                            et_number.setText(number);
                        }
                    }
                    {
                        try {
                            corsor.getString(corsor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                        } catch (Exception e) {
                            et_number.setText(cNumber);
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * code is the operator code sent with the recharge and checked against "00" on submit; ocode
     * is only passed to SelectstateActivity. Both stay null until the first onItemSelected or
     * radio change.
     */
    String code, ocode;

    /**
     * Both spinners report here. Whichever fired, radio_btn picks the spinner that is read and its
     * table: the prepaid one for "Prepaid", the postpaid one otherwise; a change of radio button
     * maps again. Spinners also fire on their first layout and on every setSelection that changes
     * the position.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        item = parent.getItemAtPosition(position).toString();
        if (radio_btn.equalsIgnoreCase("Prepaid")) {
            // Reads the spinners' own positions rather than the position argument, so the two
            // spinners never mix. If the postpaid spinner fires while radio_btn is "Prepaid", code
            // still comes from the prepaid spinner.
            code = getCode(spinner.getSelectedItemPosition());
            ocode = getOCode(spinner.getSelectedItemPosition());
        } else {
            // The postpaid branch sets only code; ocode keeps its last prepaid value.
            code = get_postpaid_code(spinnerpost.getSelectedItemPosition());

        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Maps a prepaid spinner position to the operator code sent to the server: 0 gives "00",
     * positions 1 to 26 give fixed codes (for example, 7 gives "RL"), and any other position gives
     * "".
     */
    public String getCode(int position) {
        String code;
        code = position == 0 ? "00" :
                position == 1 ? "AT" :
                        position == 2 ? "BS" :
                                position == 3 ? "BSS" :
                                        position == 4 ? "IDX" :
                                                position == 5 ? "IDY" :
                                                        position == 6 ? "VF" :
                                                                position == 7 ? "RL" :
                                                                        position == 8 ? "RG" :
                                                                                position == 9 ? "UN" :
                                                                                        position == 10 ? "UNS" :
                                                                                                position == 11 ? "MS" :
                                                                                                        position == 12 ? "AL" :
                                                                                                                position == 13 ? "TD" :
                                                                                                                        position == 14 ? "TDS" :
                                                                                                                                position == 15 ? "TI" :
                                                                                                                                        position == 16 ? "MTD" :
                                                                                                                                                position == 17 ? "MTDS" :
                                                                                                                                                        position == 18 ? "MTM" :
                                                                                                                                                                position == 19 ? "MTMS" :
                                                                                                                                                                        position == 20 ? "VD" :
                                                                                                                                                                                position == 21 ? "VDS" :
                                                                                                                                                                                        position == 22 ? "VG" :
                                                                                                                                                                                                position == 23 ? "VGS" :
                                                                                                                                                                                                        position == 24 ? "T24" :
                                                                                                                                                                                                                position == 25 ? "T24S" :
                                                                                                                                                                                                                        position == 26 ? "TW" :
                                                                                                                                                                                                                                "";
        return code;
    }

    /**
     * A parallel table to getCode over the same positions, where neighbouring positions can share
     * a value; for example, 2 and 3 both give "3". set_op_spinner maps several of these values
     * back to positions, such as "28" to position 1.
     */
    public String getOCode(int position) {
        String opcode;
        opcode = position == 0 ? "00" :
                position == 1 ? "28" :
                        position == 2 ? "3" :
                                position == 3 ? "3" :
                                        position == 4 ? "8" :
                                                position == 5 ? "8" :
                                                        position == 6 ? "22" :
                                                                position == 7 ? "12" :
                                                                        position == 8 ? "13" :
                                                                                position == 9 ? "19" :
                                                                                        position == 10 ? "19" :
                                                                                                position == 11 ? "10" :
                                                                                                        position == 12 ? "1" :
                                                                                                                position == 13 ? "17" :
                                                                                                                        position == 14 ? "17" :
                                                                                                                                position == 15 ? "TI" :
                                                                                                                                        position == 16 ? "20" :
                                                                                                                                                position == 17 ? "20" :
                                                                                                                                                        position == 18 ? "6" :
                                                                                                                                                                position == 19 ? "6" :
                                                                                                                                                                        position == 20 ? "5" :
                                                                                                                                                                                position == 21 ? "5" :
                                                                                                                                                                                        position == 22 ? "30" :
                                                                                                                                                                                                position == 23 ? "30" :
                                                                                                                                                                                                        position == 24 ? "33" :
                                                                                                                                                                                                                position == 25 ? "33" :
                                                                                                                                                                                                                        position == 26 ? "TW" :
                                                                                                                                                                                                                                "";
        return opcode;
    }

    /**
     * Maps a postpaid spinner position to its code: 0 gives "00", positions 1 to 9 give fixed
     * codes, and anything else gives "".
     */
    public String get_postpaid_code(int position) {
        String code;
        code = position == 0 ? "00" :
                position == 1 ? "APOS" :
                        position == 2 ? "BPOS" :
                                position == 3 ? "IPOS" :
                                        position == 4 ? "VPOS" :
                                                position == 5 ? "RGPOS" :
                                                        position == 6 ? "RCPOS" :
                                                                position == 7 ? "DGPOS" :
                                                                        position == 8 ? "DCPOS" :
                                                                                position == 9 ? "CPOS" :
                                                                                        "";
        return code;
    }

    /**
     * Sends the recharge with the operator code, number, amount, radio_btn and userid. A failed
     * request shows "something went wrong"; a reply body goes to showJSONforRecharge.
     */
    public void get_all_details(final String operator, final String mobileno, final String amount) {
        StringRequest request = new StringRequest(Request.Method.POST, ConstValue.GET_PREPAID_MOBILE_RECHARGE,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // The reply can arrive after the fragment has left its activity; returning
                        // early avoids using a null context for the dialog or toast.
                        if (getActivity() == null) return;
                        showJSONforRecharge(response);
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() == null) return;
                        Toast.makeText(getActivity(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put(KEY_MOBILE_OPERATOR, operator);
                params.put(KEY_MOBILE_NO, mobileno);
                params.put(KEY_AMOUNT, amount);
                params.put(KEY_RADIO, radio_btn);
                params.put(KEY_USER_ID, userid);
                return params;
            }

        };

        // A single queue is created lazily and shared by the operator, balance and recharge
        // requests; onDestroy stops it.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(request);

    }

    /**
     * Form-field names for the POST bodies, plus the key of the balance value inside each "data"
     * element.
     */
    public static final String KEY_WALLET_BALANCE = "wallet";
    public static final String KEY_MOBILE_OPERATOR = "operator";
    public static final String KEY_MOBILE_NO = "mobile";
    public static final String KEY_AMOUNT = "amount";
    public static final String KEY_RADIO = "radio_btn";

    JSONArray mobile_rec = null;


    /**
     * A "response" of "success" (ignoring case) clears both fields, which fires the TextWatcher.
     * It also resets both spinners to position 0, so onItemSelected sets code back to "00", and
     * then shows the success dialog. Any other status shows the failure toast. A body that is not
     * JSON, or that lacks "response", is only printed.
     */
    private void showJSONforRecharge(String s) {
        String status = null;

        try {

            JSONObject jsonObject = new JSONObject(s);

            status = jsonObject.getString("response");
            if (status.equalsIgnoreCase("success")) {
                et_number.setText("");
                et_mobile_amount.setText("");
                spinner.setSelection(0);
                spinnerpost.setSelection(0);
                new android.support.v7.app.AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.hurray))
                        .setMessage(getString(R.string.recharge_successful))
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).setIcon(R.drawable.clients)
                        .show();

            } else {
                Toast.makeText(getActivity(), getString(R.string.recharge_failed), Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Posts the ten-character field text under "mobile". A failed request is ignored, so the
     * spinners keep their current selection.
     */
    public void get_operators(final String mob) {

        StringRequest request = new StringRequest(Request.Method.POST, ConstValue.JSON_GET_OPERATORS,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        showJSONforOperators(response);
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put(KEY_MOBILE_NO, mob);

                return params;
            }

        };

        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(request);

    }

    /**
     * Only a "success" reply changes anything: data.operator_code goes to set_op_spinner. Any
     * other status, or a parse error, leaves the spinners as they are.
     */
    private void showJSONforOperators(String s) {
        String status = null;

        try {

            JSONObject jsonObject = new JSONObject(s);

            status = jsonObject.getString("response");
            if (status.equalsIgnoreCase("success")) {
                operators = jsonObject.getJSONObject("data");
                operator = operators.getString(OPERATOR_CODE);
                set_op_spinner(operator);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Key of the array in the balance reply.
     */
    public static final String JSON_ARRAY = "data";

    /**
     * Maps an operator code to positions in both spinners; the resulting selection then updates
     * code and ocode through onItemSelected. Example: "17" selects prepaid 13 (getCode gives "TD")
     * and postpaid 7 (get_postpaid_code gives "DGPOS"). Cases that set only the prepaid spinner
     * leave the postpaid selection unchanged. An unknown code resets both to 0, so code becomes
     * "00" and submit refuses until the user picks an operator.
     */
    public void set_op_spinner(String operator) {

        switch (operator) {
            case "28":
                spinner.setSelection(1);
                spinnerpost.setSelection(1);
                break;
            case "8":
                spinner.setSelection(4);
                spinnerpost.setSelection(3);
                break;
            case "22":
                spinner.setSelection(6);
                spinnerpost.setSelection(4);
                break;
            case "12":
                spinner.setSelection(7);
                spinnerpost.setSelection(6);
                break;
            case "3":
                spinner.setSelection(2);
                spinnerpost.setSelection(2);
                break;
            case "9":
                spinner.setSelection(12);
                break;
            case "1":
                spinner.setSelection(12);
                spinnerpost.setSelection(8);
                break;
            case "13":
                spinner.setSelection(8);
                spinnerpost.setSelection(5);
                break;
            case "19":
                spinner.setSelection(9);
                break;
            case "10":
                spinner.setSelection(11);
                break;
            case "20":
                spinner.setSelection(16);
                break;
            case "17":
                spinner.setSelection(13);
                spinnerpost.setSelection(7);
                break;
            case "5":
                spinner.setSelection(21);
                break;
            case "6":
                spinner.setSelection(19);
                break;
            default:
                spinner.setSelection(0);
                spinnerpost.setSelection(0);
        }

    }

    /**
     * Posts userid to fetch the wallet. The reply goes to showJSONforBalance, and a failure shows
     * the something-went-wrong toast unless the fragment has already detached.
     */
    public void get_wallet_balance(final String userid) {
        Log.d("URLQR", ConstValue.JSON_GET_WALLET_BALANCE);
        StringRequest request = new StringRequest(Request.Method.POST, ConstValue.JSON_GET_WALLET_BALANCE,

                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        if (getActivity() == null) return;
                        showJSONforBalance(response);
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() == null) return;
                        Toast.makeText(getActivity(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put(KEY_USER_ID, userid);

                return params;
            }

        };

        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(request);

    }

    /**
     * Reads data[0].wallet as a string and parses it as a double, so a value such as "150.50"
     * compares correctly with an integer amount. A JSONException is printed, but a non-numeric
     * wallet string raises NumberFormatException, which this catch does not cover.
     */
    private void showJSONforBalance(String resp) {

        try {

            JSONObject jsonObject = new JSONObject(resp);

            balance = jsonObject.getJSONArray(JSON_ARRAY);

            JSONObject c = balance.getJSONObject(0);
            wallet = c.getString(KEY_WALLET_BALANCE);
            // The balance must be strictly greater than the amount: a wallet of 100 with an amount
            // of 100 is refused. The amount is the one captured at submit, as the dialog shows it.
            if (Double.parseDouble(wallet) <= Double.parseDouble(amount)) {
                new android.support.v7.app.AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.insufficient_balance))
                        .setMessage(getString(R.string.recharge_not_done))
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).setIcon(R.drawable.clients)
                        .show();
            } else {
                // The message is built from the mobileno and amount saved at submit, so it shows
                // the cleaned number, for example "9876543210".
                new android.support.v7.app.AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.confirm))
                        .setMessage(getString(R.string.recharge_sure) + " " + mobileno + " " + getString(R.string.recharge_sure_of) + amount + "?")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                            // code is read at the moment Yes is clicked, so a spinner change
                            // between submit and confirmation changes the operator that is sent.
                            // Connectivity is checked again here because time has passed since
                            // submit.
                            public void onClick(DialogInterface dialog, int which) {
                                if (cd.isConnectingToInternet()) {
                                    rs_no_internet.setVisibility(View.GONE);
                                    ll_full.setVisibility(View.VISIBLE);
                                    get_all_details(code, mobileno, amount);
                                } else {
                                    ll_full.setVisibility(View.GONE);
                                    rs_no_internet.setVisibility(View.VISIBLE);
                                }
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                // do nothing
                            }
                        })
                        .setIcon(R.drawable.clients).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the shared queue so no further queued requests are dispatched once the fragment is
     * gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) requestQueue.stop();
    }
}
