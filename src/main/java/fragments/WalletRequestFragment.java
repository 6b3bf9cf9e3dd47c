/*
 * Shows the user's wallet balance and lets them ask another mobile number for money. When the view
 * is created, and again each time setMenuVisibility reports it visible, the fragment checks
 * connectivity and either posts get_wallet_balance, whose reply fills the balance text, or shows
 * the no-internet layout instead of the form. The request button checks the typed or
 * contact-picked number and the amount, asks for confirmation, and then request_money posts the
 * number, amount and stored user id. A success reply shows the server's message and clears both
 * fields. Both requests share one lazily built Volley queue that is stopped in onDestroy.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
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

public class WalletRequestFragment extends Fragment{

    /**
     * Key of the array in the balance reply; showJSONforBalance reads the wallet field from its
     * first element.
     */
    public static final String JSON_ARRAY = "data";

    /**
     * Form parameter names sent in the POST bodies; KEY_WALLET_BALANCE is instead the field read
     * back from the balance reply.
     */
    public static final String KEY_USER_ID = "userid";
    public static final String KEY_MOBILE_NO = "mobile";
    public static final String KEY_AMOUNT = "amount";
    public static final String KEY_WALLET_BALANCE = "wallet";

    public  static final String KEY_USER_CODE = "user_code";

    /**
     * Preferences under ConstValue.MAIN_PREF holding the logged-in user's id, mobile and code,
     * read once in onCreateView.
     */
    public SharedPreferences settings;

    /**
     * Data array from the last parsed balance reply; only its first object is used.
     */
    private JSONArray balance = null;

    EditText et_contact_request, et_amount_request;

    ImageView iv_contact_request;

    /**
     * Contact id of the picked contact, used as the selection argument of the phone-number query
     * in onActivityResult.
     */
    String id ="-1";

    /**
     * number and amount are written by the request button handler and read later by
     * request_money's getParams, so they must be set before the confirmation dialog calls it;
     * wallet keeps the balance string last shown.
     */
    public String wallet,number,amount;

    /**
     * Loaded from preferences with empty-string defaults, so after onCreateView they are never
     * null and the null check in setMenuVisibility passes.
     */
    String userid,user_mobile, user_code;

    TextView tv_balance_request;

    /**
     * Accepts exactly ten digits whose first digit is 7, 8 or 9; for example 9876543210 passes,
     * while 5876543210 or a nine-digit number fails.
     */
    String numRegex = "^[789]\\d{9}$";

    /**
     * Request code that ties the contact picker's result back to this fragment in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_PICK_CONTACTS = 1;

    Button bt_wallet_request, bt_wallet_add;

    /**
     * Consulted at view creation, on each visibility change and before each money request, since
     * connectivity can change between them.
     */
    public ConnectionDetector cd;

    RelativeLayout rs_no_internet;

    RelativeLayout rl_full;

    ProgressBar pb_wallet;

    /**
     * Shared Volley queue, created by whichever request runs first and stopped in onDestroy.
     */
    RequestQueue requestQueue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_wallet_request, container, false);


        // Must run before the balance call below, because get_wallet_balance is passed the userid
        // and user_code read here.
        settings = getActivity().getSharedPreferences(ConstValue.MAIN_PREF, Context.MODE_PRIVATE);
        userid = settings.getString("userid","");
        user_mobile = settings.getString("user_mobile","");
        user_code = settings.getString("user_code","");

        cd = new ConnectionDetector(getActivity());

        rs_no_internet = (RelativeLayout) view.findViewById(R.id.rs_no_internet);
        rl_full = (RelativeLayout) view.findViewById(R.id.rl_full);
        pb_wallet=(ProgressBar)view.findViewById(R.id.pb_wallet);

        if(cd.isConnectingToInternet()){
            rs_no_internet.setVisibility(View.GONE);

            // Volley delivers the reply later on the main thread, so tv_balance_request, found
            // further down, is assigned before showJSONforBalance uses it.
            get_wallet_balance(userid,user_code);

            rl_full.setVisibility(View.VISIBLE);

        }
        else{
            rl_full.setVisibility(View.GONE);
            rs_no_internet.setVisibility(View.VISIBLE);
        }

        iv_contact_request = (ImageView) view.findViewById(R.id.iv_contact_request);
        et_contact_request = (EditText) view.findViewById(R.id.et_contact_request);
        et_amount_request = (EditText) view.findViewById(R.id.et_amount_request);
        bt_wallet_request = (Button) view.findViewById(R.id.bt_wallet_request);
        bt_wallet_add = (Button)view.findViewById(R.id.bt_wallet_add);

        iv_contact_request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system contact picker; the chosen contact comes back in
                // onActivityResult under REQUEST_CODE_PICK_CONTACTS.
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent, REQUEST_CODE_PICK_CONTACTS);
            }
        });

        tv_balance_request = (TextView) view.findViewById(R.id.tv_balance_request);
        bt_wallet_request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                number = et_contact_request.getText().toString();
                // Checks run in order: number format, refusal of the user's own number, a
                // non-empty amount, a minimum of 10, connectivity, and finally a confirmation
                // dialog before anything is sent.
                if(number.matches(numRegex)){

                    // Compared with the stored user_mobile; a request to one's own number is
                    // stopped here and both fields are cleared.
                    if(number.equalsIgnoreCase(user_mobile)){

                        // Both buttons of this warning dialog only dismiss it.
                        new AlertDialog.Builder(getActivity())
                                .setTitle("Alert")
                                .setMessage("You can not transfer to yourself!")
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface arg0, int arg1) {

                                    }
                                })

                                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                                    // do nothing
                                    public void onClick(DialogInterface arg0, int arg1) {

                                    }
                                })
                                .setIcon(R.drawable.clients)
                                .show();

                        et_contact_request.setText("");
                        et_amount_request.setText("");
                    }else {
                        amount = et_amount_request.getText().toString();

                        if(!amount.equalsIgnoreCase("")&& amount != null){

                            // For example "9.5" is rejected with a toast, while "10" or "250.75"
                            // goes on to the connectivity check.
                            if(Double.parseDouble(amount) < 10){
                                Toast.makeText(getActivity(), getString(R.string.lessthan_10), Toast.LENGTH_SHORT).show();
                            }else {
                                 // When offline the form is hidden behind the no-internet layout
                                 // and no confirmation dialog appears.
                                 if(cd.isConnectingToInternet()){
                                     rs_no_internet.setVisibility(View.GONE);

                                     new AlertDialog.Builder(getActivity())
                                             .setTitle(getString(R.string.alert))
                                             .setMessage(getString(R.string.alert_request_money))
                                             .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                                                 public void onClick(DialogInterface arg0, int arg1) {
                                                     // Only the positive button sends; request_money uses
                                                     // the number and amount captured above.
                                                     request_money();
                                                 }
                                             })

                                             .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                                                 // do nothing
                                                 public void onClick(DialogInterface arg0, int arg1) {

                                                 }
                                             })
                                             .setIcon(R.drawable.clients)
                                             .show();

                                     rl_full.setVisibility(View.VISIBLE);

                                 }
                                 else{
                                     rl_full.setVisibility(View.GONE);
                                     rs_no_internet.setVisibility(View.VISIBLE);
                                 }
                            }

                        }else{
                            Toast.makeText(getActivity(), getString(R.string.please_enter_amount), Toast.LENGTH_SHORT).show();
                        }

                    }

                }
                else{
                    // An invalid number clears both fields so the user starts over.
                    Toast.makeText(getActivity(), getString(R.string.dialog_enter_number_again), Toast.LENGTH_SHORT).show();
                    et_contact_request.setText("");
                    et_amount_request.setText("");
                }

            }
        });

        bt_wallet_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the add-balance screen and finishes the hosting activity, so going back
                // does not return to this screen.
                Intent intent = new Intent(getActivity(), AddWalletBalance.class);
                startActivity(intent);
                getActivity().finish();
            }
        });


        return view;
    }


    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        // Runs whenever menu visibility changes; on a change to visible it refreshes the balance.
        // userid is null until onCreateView sets it, and cd and the layouts are assigned there
        // too, so the null check keeps this from running before the view exists.
        if (visible && userid != null && user_code != null) {

            if(cd.isConnectingToInternet()){
                rs_no_internet.setVisibility(View.GONE);

                get_wallet_balance(userid,user_code);

                rl_full.setVisibility(View.VISIBLE);

            }
            else{
                rl_full.setVisibility(View.GONE);
                rs_no_internet.setVisibility(View.VISIBLE);
            }


        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String cNumber="";
        try {
            // Other request codes and cancelled picks fall through and leave the fields unchanged.
            if (requestCode == REQUEST_CODE_PICK_CONTACTS
                    && resultCode == Activity.RESULT_OK) {
                Uri contactData = data.getData();

                Cursor corsor = getActivity().getContentResolver().query(contactData, null, null, null, null);
                // Reads the contact's id and HAS_PHONE_NUMBER flag from the picked row; a contact
                // without a phone skips the number lookup.
                if (corsor.moveToFirst()) {
                    id = corsor.getString(corsor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));

                    String hasPhone = corsor.getString(corsor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

                    if (hasPhone.equalsIgnoreCase("1")) {
                        Cursor phones = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);

                        // Only the first phone row of the contact is used.
                        phones.moveToFirst();

                        // Strips "+91", spaces and hyphens, so a stored "+91 98765-43210" becomes
                        // "9876543210" and can match numRegex.
                        cNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).replace("+91", "").replace(" ", "").replace("-","");
                        phones.close();

                        // A number that still fails the pattern clears the field and returns
                        // early, closing the contact cursor here because the close below is
                        // skipped.
                        if(!cNumber.matches(numRegex)){
                            Toast.makeText(getActivity(), getString(R.string.dialog_enter_number_again), Toast.LENGTH_SHORT).show();
                            et_contact_request.setText("");
                            corsor.close();
                            return;
                        }
                        et_contact_request.setText(cNumber);
                    }

                        try {
                            // The display name is read only as a probe and discarded; if reading
                            // it throws, the field is set to cNumber, which is empty when the
                            // contact had no phone.
                            corsor.getString(corsor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                        }catch (Exception e){
                            et_contact_request.setText(cNumber);
                        }

                }
                corsor.close();
            }
        }
        catch (Exception e) {
            // Any failure in the lookup is printed and otherwise ignored, leaving the fields as
            // they were.
            e.printStackTrace();
        }
    }

    /**
     * Sends a POST with userid and user_code. The reply is handled in showJSONforBalance; a failure
     * hides the progress bar and shows a toast. The screen's one RequestQueue is built on first use.
     */
    public void get_wallet_balance(final String userid, final String user_code){

        Log.d("URLREQUEST", ConstValue.JSON_GET_WALLET_BALANCE);
        StringRequest request = new StringRequest(Request.Method.POST, ConstValue.JSON_GET_WALLET_BALANCE, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                showJSONforBalance(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Skips UI work once the fragment is detached, since getActivity and getString
                // need an attached fragment.
                if (!isAdded()) return;
                pb_wallet.setVisibility(View.GONE);
                Toast.makeText(getActivity(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                // These read the final method arguments rather than the fields, so the values sent
                // are the ones passed at call time.
                params.put(KEY_USER_ID, userid);
                params.put(KEY_USER_CODE, user_code);

                return params;
            }

        };
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(request);

    }

    private void showJSONforBalance(String response){

        try {
            // Expects an object whose data array's first element holds a wallet string; a missing
            // key or an empty array raises JSONException, which is only printed and leaves the
            // progress bar showing.
            JSONObject jsonObject = new JSONObject(response);
            balance = jsonObject.getJSONArray(JSON_ARRAY);

            wallet = balance.getJSONObject(0).getString(KEY_WALLET_BALANCE);

            tv_balance_request.setText(wallet);


            // The progress bar is swapped for the balance text only after a successful parse.
            pb_wallet.setVisibility(View.GONE);
            tv_balance_request.setVisibility(View.VISIBLE);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Posts mobile, amount and userid to the request-money endpoint. getParams runs when Volley
     * sends the request, so it sends the number and amount fields as they stand at that moment.
     */
    public void request_money(){

        Log.d("URLREQUESTMONEY", ConstValue.JSON_REQUEST_MONEY);
        StringRequest request = new StringRequest(Request.Method.POST, ConstValue.JSON_REQUEST_MONEY, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                showJSONforRequstMoney(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Like the balance error path, skips the toast when detached; there is no progress
                // bar to hide here.
                if (!isAdded()) return;
                Toast.makeText(getActivity(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                params.put(KEY_MOBILE_NO, number);
                params.put(KEY_AMOUNT, amount);
                params.put(KEY_USER_ID, userid);

                return params;
            }

        };
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(request);

    }

    private void showJSONforRequstMoney(String response){

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(response);

            // Success is a "responce" field equal to "success", compared without regard to case;
            // the dialog then shows the server's msg and both fields are cleared, while any other
            // value leaves the form untouched.
            if(jsonObject.getString("responce").equalsIgnoreCase("success")){
                new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.hurray))
                        .setMessage(jsonObject.getString("msg"))
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface arg0, int arg1) {
                            }
                        })

                        .setIcon(R.drawable.clients)
                        .show();

                et_contact_request.setText("");
                et_amount_request.setText("");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the queue halts its dispatchers, so requests still waiting in it are not
        // processed after the fragment is destroyed.
        if (requestQueue != null) requestQueue.stop();
    }

}
