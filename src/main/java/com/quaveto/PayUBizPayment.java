/*
 * Takes payment through the PayU SDK either for a cart order or for another amount, chosen by the
 * "flag" extra ("placeorder" means a cart order). onCreate works out the amount, starts a Volley
 * request for category commissions, then navigateToBaseActivity builds the payment params.
 * generateHashFromServer posts those params to the server's hash endpoint on a background task,
 * and the task's result opens the PayU payment screen. When the payment succeeds, a cart order is
 * sent to the add-order endpoint with per-item prices, units and commissions, and any other flag
 * goes on to the wallet screen. The commission arrays are filled asynchronously and shared with
 * OrderTask, which leaves the commission price at 0.0 if they have not arrived yet.
 */
package com.quaveto;

import Config.ConstValue;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.payu.india.Model.PaymentParams;
import com.payu.india.Model.PayuConfig;
import com.payu.india.Model.PayuHashes;
import com.payu.india.Payu.Payu;
import com.payu.payuui.Activity.PayUBaseActivity;

import fragments.MyCart;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.Common;
import util.ConnectionDetector;
import util.ObjectSerializer;

public class PayUBizPayment extends AppCompatActivity {
    private PaymentParams mPaymentParams;
    private PayuConfig payuConfig;
    private String userCredentials;
    private RadioButton radioButton;
    ProgressBar loading;
    WebView browser;
    public SharedPreferences settings;
    private String merchantKey;
    ProgressDialog dialog;
    /**
     * Site-wide settings map read back from shared preferences in onCreate; it supplies the
     * delivery charge and the free-delivery threshold.
     */
    HashMap<String, String> site_settings;
    /**
     * Amount computed in onCreate (cart total plus delivery charge, or the "amount" extra);
     * OrderTask sends it as "totalprice".
     */
    Double final_total_price;
    Button btn_add;
    MyCart cart;
    /**
     * total is the amount actually charged through PayU; discount_val and dis are only set on the
     * placeorder path and are sent with the order when non-null.
     */
    Double total, discount_val, dis;
    String hash_url;
    String userid = "", merchant_id = "", merchant_total = "", pid = "";
    String delivery_charge, flag, amount;
    boolean str = true;
    public ConnectionDetector cd;
    Common common;
    private JSONArray commission = null;
    public static final String JSON_ARRAY = "data";
    /**
     * Parallel to category_id: index j of both arrays comes from the same entry of the commission
     * response.
     */
    public String[] commission_value;
    public String[] category_id;
    Double commission_cut;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Payu.setInstance(this);
        // Shared preferences that supply site settings, the user's name and email, and the order
        // contact details used later by OrderTask.
        settings = getSharedPreferences(ConstValue.MAIN_PREF, MODE_PRIVATE);
        site_settings = new HashMap<String, String>();
        flag = getIntent().getStringExtra("flag");

        try {
            // If no "site_settings" key is stored, the fallback is a serialized empty map, so
            // lookups below return null rather than failing the deserialize.
            site_settings = (HashMap<String, String>) ObjectSerializer.deserialize(settings.getString("site_settings", ObjectSerializer.serialize(new HashMap<String, String>())));
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        common = new Common();
        cd = new ConnectionDetector(getApplicationContext());


        // The commission lookup is only started when a connection is available, so without one
        // every order item is sent with a commission price of 0.0.
        if (cd.isConnectingToInternet()) {

            get_commission_value();

        } else {
            Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
        // The launching intent must supply "flag", because it is dereferenced here without a null
        // check.
        if (flag.equalsIgnoreCase("placeorder")) {
            cart = new MyCart(getApplicationContext());
            Double totalprice = cart.get_order_total();
            // Threshold for free delivery. With a threshold of 500 and a cart total of 600,
            // delivery_charge becomes "0.0" and final_total_price is 600.0. With a cart total of
            // 400 and a charge of 40, it is 440.0.
            double max_value = Double.parseDouble(site_settings.get(getString(R.string.placeorderactivity_max_purchase_order)));
            if (totalprice >= max_value) {
                delivery_charge = "0.0";
            } else {
                delivery_charge = site_settings.get(getString(R.string.placeorderactivity_delivery_charge));
            }
            final_total_price = Double.parseDouble(delivery_charge) + totalprice;
        } else {
            amount = getIntent().getStringExtra("amount");
            final_total_price = Double.parseDouble(amount);
        }

            if (flag.equalsIgnoreCase("placeorder")) {
                // On the placeorder path the charged amount comes from the caller's extra, while
                // final_total_price above is recomputed from the cart.
                total = getIntent().getDoubleExtra("final_total_price", 0.00);
                userid = getIntent().getStringExtra("userid");
                merchant_id = getIntent().getStringExtra("merchant_id");
                merchant_total = getIntent().getStringExtra("merchant_total");
                discount_val = getIntent().getDoubleExtra("discount_val", 0.00);
                dis = getIntent().getDoubleExtra("dis", 0.00);

                hash_url = ConstValue.SITE_URL + "/payment/hashgeneration.php";
                navigateToBaseActivity();
            } else {

                // For non-order payments the charged amount is the "amount" extra parsed above.
                total = final_total_price;
                userid = getIntent().getStringExtra("userid");
                hash_url = ConstValue.SITE_URL + "/payment/hashgeneration.php";


                navigateToBaseActivity();
            }


    }

    /**
     * Fills PaymentParams and PayuConfig from the fields set in onCreate, so it must run after
     * total, userid, merchant_id, merchant_total, flag and hash_url are assigned. It then hands
     * off to the hash request.
     */
    public void navigateToBaseActivity() {

        merchantKey = "YOUR_MERCHANT_KEY"; // Please use your Key as per PayUMoney Creadentials
        String amount = total.toString();
        String email = settings.getString("user_email", "shopper@example.com");
        String environment = "2";

        // The same key is used in the params and as the prefix of the "key:email" user credentials
        // string.
        userCredentials = merchantKey + ":" + email;
        mPaymentParams = new PaymentParams();
        mPaymentParams.setKey(merchantKey);
        mPaymentParams.setAmount(amount);
        mPaymentParams.setProductInfo("Product from QuaveTo");
        mPaymentParams.setFirstName(settings.getString("user_name", "quaveto"));
        mPaymentParams.setEmail(email);
        // The transaction id is the current time in milliseconds, so launches in different
        // milliseconds get different ids.
        mPaymentParams.setTxnId("" + System.currentTimeMillis());
        // The success URL carries the user, merchant, amount and flag as query parameters, so the
        // server side receives the order context with the payment result.
        mPaymentParams.setSurl(ConstValue.SITE_URL + "/payment/paymentsuccess.php?userid=" + userid + "&merchant_id=" + merchant_id + "&amount=" + amount + "&merchant_total=" + merchant_total + "&flag=" + flag);
        mPaymentParams.setFurl(ConstValue.SITE_URL + "/payment/paymentfail.php");
        mPaymentParams.setUdf1("");
        mPaymentParams.setUdf2("");
        mPaymentParams.setUdf3("");
        mPaymentParams.setUdf4("");
        mPaymentParams.setUdf5("");
        mPaymentParams.setUserCredentials(userCredentials);


        payuConfig = new PayuConfig();
        payuConfig.setEnvironment(Integer.parseInt(environment));

        generateHashFromServer(mPaymentParams);

    }

    /**
     * Returns one form pair with a trailing ampersand, e.g. ("amount", "10.0") gives
     * "amount=10.0&".
     */
    protected String concatParams(String key, String value) {
        return key + "=" + value + "&";
    }

    /**
     * Serialises the payment fields into a URL-encoded-style form body and runs
     * GetHashesFromServerTask with it. Null optional fields are sent as empty strings, and null
     * credentials are sent as "default".
     */
    public void generateHashFromServer(PaymentParams mPaymentParams) {
        // lets create the post params
        StringBuffer postParamsBuffer = new StringBuffer();
        postParamsBuffer.append(concatParams("key", mPaymentParams.getKey()));
        postParamsBuffer.append(concatParams("amount", mPaymentParams.getAmount()));
        postParamsBuffer.append(concatParams("txnid", mPaymentParams.getTxnId()));
        postParamsBuffer.append(concatParams("email", null == mPaymentParams.getEmail() ? "" : mPaymentParams.getEmail()));
        postParamsBuffer.append(concatParams("productinfo", mPaymentParams.getProductInfo()));
        postParamsBuffer.append(concatParams("firstname", null == mPaymentParams.getFirstName() ? "" : mPaymentParams.getFirstName()));
        postParamsBuffer.append(concatParams("udf1", mPaymentParams.getUdf1() == null ? "" : mPaymentParams.getUdf1()));
        postParamsBuffer.append(concatParams("udf2", mPaymentParams.getUdf2() == null ? "" : mPaymentParams.getUdf2()));
        postParamsBuffer.append(concatParams("udf3", mPaymentParams.getUdf3() == null ? "" : mPaymentParams.getUdf3()));
        postParamsBuffer.append(concatParams("udf4", mPaymentParams.getUdf4() == null ? "" : mPaymentParams.getUdf4()));
        postParamsBuffer.append(concatParams("udf5", mPaymentParams.getUdf5() == null ? "" : mPaymentParams.getUdf5()));
        postParamsBuffer.append(concatParams("user_credentials", mPaymentParams.getUserCredentials() == null ? "default" : mPaymentParams.getUserCredentials()));
        if (mPaymentParams.getOfferKey() != null) {
            postParamsBuffer.append(concatParams("offer_key", mPaymentParams.getOfferKey()));
        }

        // Strips the trailing ampersand left by the last concatParams call, e.g. "key=k&txnid=1&"
        // becomes "key=k&txnid=1".
        String postParams = postParamsBuffer.charAt(postParamsBuffer.length() - 1) == '&' ? postParamsBuffer.substring(0, postParamsBuffer.length() - 1) : postParamsBuffer.toString();

        // lets make an api call
        GetHashesFromServerTask getHashesFromServerTask = new GetHashesFromServerTask();
        getHashesFromServerTask.execute(postParams);
    }

    /**
     * Shows a progress dialog, posts the form to hash_url off the UI thread, maps the JSON reply
     * onto PayuHashes and then launches the payment screen.
     */
    private class GetHashesFromServerTask extends AsyncTask<String, String, PayuHashes> {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(PayUBizPayment.this);
            progressDialog.setMessage("Please wait...");
            progressDialog.show();
        }

        @Override
        protected PayuHashes doInBackground(String... postParams) {
            PayuHashes payuHashes = new PayuHashes();
            try {
                URL url = new URL(hash_url);

                // Encoded to bytes first so that Content-Length matches the exact number of bytes
                // written.
                byte[] postParamsByte = postParams[0].getBytes("UTF-8");

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty("Content-Length", String.valueOf(postParamsByte.length));
                conn.setDoOutput(true);
                conn.getOutputStream().write(postParamsByte);

                InputStream responseInputStream = conn.getInputStream();
                StringBuffer responseStringBuffer = new StringBuffer();
                byte[] byteContainer = new byte[1024];
                // Reads the reply in chunks of up to 1024 bytes until read returns -1, decoding
                // each chunk with the platform default charset.
                for (int i; (i = responseInputStream.read(byteContainer)) != -1; ) {
                    responseStringBuffer.append(new String(byteContainer, 0, i));
                }

                JSONObject response = new JSONObject(responseStringBuffer.toString());

                // Only the eight known hash keys are copied into PayuHashes, and any other key in
                // the reply is ignored.
                Iterator<String> payuHashIterator = response.keys();
                while (payuHashIterator.hasNext()) {
                    String key = payuHashIterator.next();
                    switch (key) {

                        case "payment_hash":
                            payuHashes.setPaymentHash(response.getString(key));
                            break;
                        case "vas_for_mobile_sdk_hash":
                            payuHashes.setVasForMobileSdkHash(response.getString(key));
                            break;
                        case "payment_related_details_for_mobile_sdk_hash":
                            payuHashes.setPaymentRelatedDetailsForMobileSdkHash(response.getString(key));
                            break;
                        case "delete_user_card_hash":
                            payuHashes.setDeleteCardHash(response.getString(key));
                            break;
                        case "get_user_cards_hash":
                            payuHashes.setStoredCardsHash(response.getString(key));
                            break;
                        case "edit_user_card_hash":
                            payuHashes.setEditCardHash(response.getString(key));
                            break;
                        case "save_user_card_hash":
                            payuHashes.setSaveCardHash(response.getString(key));
                            break;
                        case "check_offer_status_hash":
                            payuHashes.setCheckOfferStatusHash(response.getString(key));
                            break;
                        default:
                            break;

                    }
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (ProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // On any network or JSON exception the hashes gathered so far, possibly none, are
            // still returned, and onPostExecute launches the SDK with them.
            return payuHashes;
        }

        @Override
        protected void onPostExecute(PayuHashes payuHashes) {
            super.onPostExecute(payuHashes);
            progressDialog.dismiss();
            launchSdkUI(payuHashes);
        }
    }

    // Opens the PayU payment screen with the config, params and hashes
    public void launchSdkUI(PayuHashes payuHashes) {
        Intent intent = new Intent(this, PayUBaseActivity.class);

        intent.putExtra("payuConfig", payuConfig);
        intent.putExtra("payment_params", mPaymentParams);
        intent.putExtra("payu_hashes", payuHashes);

        // Request code 100 is the value onActivityResult checks to recognise the PayU result.
        startActivityForResult(intent, 100);
    }

    // This fetches the result from the activity.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with other request codes are ignored here.
        if (requestCode == 100) {
            // Success needs both a returned intent and RESULT_OK. Anything else shows a toast and
            // closes this screen.
            if (data != null && resultCode == RESULT_OK) {
                Toast.makeText(this, getString(R.string.transaction_success), Toast.LENGTH_LONG).show();
                // A cart order is written to the server only after a successful payment, and
                // OrderTask closes the screen on success.
                if (flag != null && !flag.equalsIgnoreCase("") && flag.equalsIgnoreCase("placeorder")) {
                    new OrderTask().execute(true);
                } else {

                    Intent i = new Intent(PayUBizPayment.this, WalletActivity.class);
                    i.putExtra("flag", flag);
                    // Passes the raw "amount" extra on, which is only set on the non-placeorder
                    // path.
                    i.putExtra("amount", amount);
                    startActivity(i);
                    finish();
                }


            } else {
                Toast.makeText(this, getString(R.string.could_not_receive_data), Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Splits a comma list and trims the spaces around each comma, e.g. "100 , 200,300" gives
     * ["100", "200", "300"]. The returned list has a fixed size.
     */
    public List<String> string_to_array(String pkg) {

        return Arrays.asList(pkg.split("\\s*,\\s*"));
    }

    /**
     * Builds one set of array-style form fields per cart item, adds contact and total fields, and
     * posts them to the add-order endpoint. It returns null on success or an error message, and
     * onPostExecute branches on that.
     */
    class OrderTask extends AsyncTask<Boolean, Void, String> {
        String radiobutton;

        @Override
        protected String doInBackground(Boolean... params) {
            String responseString = null;
            try {
                List<NameValuePair> nameValuePairs = new ArrayList<>(2);
                List<String> services = new ArrayList<>();
                MyCart cart = new MyCart(getApplicationContext());
                final ArrayList<HashMap<String, String>> cart_items = cart.get_items();
                for (int i = 0; i < cart_items.size(); i++) {
                    HashMap<String, String> map = cart_items.get(i);
                    // Each package field is a comma list, and "pkg_selected" is the index of the
                    // chosen package in every one of them.
                    Double effected_price = Double.parseDouble(string_to_array(cart_items.get(i).get("package_price")).get(Integer.parseInt(cart_items.get(i).get("pkg_selected"))));
                    String package_discount = string_to_array(cart_items.get(i).get("package_discount")).get(Integer.parseInt(cart_items.get(i).get("pkg_selected")));
                    // A discount of "" or "0" leaves the list price unchanged. Otherwise it is a
                    // percentage: price 200 with discount 10 gives 20 off and an effected price of
                    // 180.0.
                    if (!package_discount.equalsIgnoreCase("") && !package_discount.equalsIgnoreCase("0")) {
                        Double discount = Double.parseDouble(package_discount);
                        Double price = Double.parseDouble(string_to_array(cart_items.get(i).get("package_price")).get(Integer.parseInt(cart_items.get(i).get("pkg_selected"))));
                        Double discount_amount = (discount * price) / 100;

                        effected_price = price - discount_amount;
                    }

                    String gmqty = string_to_array(cart_items.get(i).get("package_gmqty")).get(Integer.parseInt(cart_items.get(i).get("pkg_selected")));
                    Double qty_product = Double.parseDouble(string_to_array(cart_items.get(i).get("package_gmqty")).get(Integer.parseInt(cart_items.get(i).get("pkg_selected"))));
                    int qty = Integer.parseInt(cart_items.get(i).get("qty"));
                    String unit = string_to_array(cart_items.get(i).get("package_unit")).get(Integer.parseInt(cart_items.get(i).get("pkg_selected")));
                    Double total_qty = qty_product * qty;
                    // Gram items bought in quantities of 2 or more are converted to kilograms.
                    // Package 500 GM with qty 3 gives 1500 / 1000 = 1.5, so unit "KG", total_qty
                    // 1.5 and gmqty "0.5". With qty 1 the item stays 500 GM with total_qty 500.0.
                    if (unit.equalsIgnoreCase("GM")) {
                        if (Integer.parseInt(cart_items.get(i).get("qty")) >= 2) {
                            Double gmtokg = qty_product * qty;
                            Log.d("gmtokg123", gmtokg + "");
                            qty_product = Double.parseDouble(gmtokg / 1000 + "");
                            total_qty = qty_product;
                            unit = "KG";
                            gmqty = String.valueOf(Double.parseDouble(gmqty) / 1000);

                        }
                    } else {
                        total_qty = qty_product * qty;
                    }

                    // Stays 0.0 when commissions have not loaded or no category matches.
                    Double effected_commission_price = 0.0;
                    if (commission_value != null && category_id != null && effected_price!=null) {
                        for (int j = 0; j < commission_value.length; j++) {

                            // If several entries share a category id, the last match wins. With
                            // commission 5 and effected price 180.0, the cut is 9.0 and the
                            // commission price is 171.0.
                            if (cart_items.get(i).get("category_id").equalsIgnoreCase(category_id[j])) {

                                commission_cut = (Double.parseDouble(commission_value[j]) * effected_price) / 100;
                                effected_commission_price = effected_price - commission_cut;

                            }
                        }
                    }

                    // The "[]" suffix repeats each field once per item, so the server receives
                    // parallel arrays in cart order.
                    nameValuePairs.add(new BasicNameValuePair("order_item[]", cart_items.get(i).get("id")));
                    nameValuePairs.add(new BasicNameValuePair("order_item_qty[]", total_qty + ""));
                    nameValuePairs.add(new BasicNameValuePair("order_item_gmqty[]", gmqty));
                    nameValuePairs.add(new BasicNameValuePair("order_item_price[]", effected_price.toString()));
                    nameValuePairs.add(new BasicNameValuePair("order_item_type[]", unit));
                    nameValuePairs.add(new BasicNameValuePair("merchant_id[]", cart_items.get(i).get("merchant_id")));
                    nameValuePairs.add(new BasicNameValuePair("commission_price[]", effected_commission_price.toString()));
                }

                // responseString is still null at this point, so missing contact preferences are
                // sent with a null value.
                nameValuePairs.add(new BasicNameValuePair("mobile", settings.getString("order_phone", responseString)));
                nameValuePairs.add(new BasicNameValuePair("city", settings.getString("order_city", responseString)));
                nameValuePairs.add(new BasicNameValuePair("email", settings.getString("order_email", responseString)));
                nameValuePairs.add(new BasicNameValuePair("person_name", settings.getString("order_name", responseString)));
                nameValuePairs.add(new BasicNameValuePair("zipcode", settings.getString("order_zipcode", responseString)));
                nameValuePairs.add(new BasicNameValuePair("address", settings.getString("order_address", responseString)));
                if (discount_val != null) {
                    nameValuePairs.add(new BasicNameValuePair("discount", discount_val.toString()));
                }
                if (dis != null) {
                    nameValuePairs.add(new BasicNameValuePair("dis", dis.toString()));
                }
                nameValuePairs.add(new BasicNameValuePair("user_id", settings.getString("userid", responseString)));
                // Sends the cart total plus delivery computed in onCreate, not the total charged
                // through PayU.
                nameValuePairs.add(new BasicNameValuePair("totalprice", String.valueOf(PayUBizPayment.this.final_total_price)));
                nameValuePairs.add(new BasicNameValuePair("totalitem", String.valueOf(cart_items.size())));
                nameValuePairs.add(new BasicNameValuePair("cod", "0"));
                Log.d("nameValuePairs", nameValuePairs.toString());
                final JSONObject jObj = common.sendJsonData(ConstValue.JSON_ADD_ORDER, nameValuePairs);
                // On success responseString stays null, which onPostExecute treats as success.
                if (jObj.getString("responce").equalsIgnoreCase("success")) {

                } else {
                    responseString = jObj.getString("error");
                }

            } catch (JSONException e) {
                Log.e("JSON Parser", getString(R.string.placeorderactivity_error_parsing_data) + e.toString());
                responseString = getString(R.string.something_went_wrong);

            }

            return responseString;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onCancelled(String result) {
            super.onCancelled(result);
        }

        @Override
        protected void onPostExecute(String result) {
            // A non-null result is an error message and leaves the cart intact. A null result
            // empties the cart and opens the completion screen, clearing activities above it.
            if (result != null) {

                Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
            } else {
                MyCart emptycart = new MyCart(getApplicationContext());
                emptycart.empty_cart();
                Intent k = new Intent(PayUBizPayment.this, CompleteOrderActivity.class);
                k.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(k);
                finish();


            }
            // The dialog field is created in onPreExecute, so that call must run before this
            // dismiss.
            dialog.dismiss();
        }

        private ArrayList<HashMap<String, String>> get_items() {
            return null;
        }

        @Override
        protected void onPreExecute() {
            // The dialog is stored in the activity field so that onPostExecute can dismiss it.
            dialog = ProgressDialog.show(PayUBizPayment.this, "", getString(R.string.loading), true);
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }
    /**
     * POSTs to the commission endpoint with no body parameters. On success the reply is parsed
     * into the commission arrays, and errors are ignored, leaving the arrays null.
     */
    public void get_commission_value() {


        Log.d("URLSEND", ConstValue.JSON_GET_COMMISSION);

        StringRequest request = new StringRequest(Request.Method.POST,

                ConstValue.JSON_GET_COMMISSION,

                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {


                        showJSONforCommission(response);
                    }

                },

                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }){};
        RequestQueue requestQueue = Volley.newRequestQueue(this);

        requestQueue.add(request);


    }
    /**
     * Expects an object with a "data" array whose entries have "category_id" and "commission".
     * Both arrays are sized to that array and filled index by index. On a JSON error they may stay
     * null or be left only partly filled.
     */
    private void showJSONforCommission(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            commission = jsonObject.getJSONArray(JSON_ARRAY);
            commission_value = new String[commission.length()];
            category_id = new String[commission.length()];
            int i=0;


            for (i = 0; i < commission.length(); i++) {
                JSONObject jo = commission.getJSONObject(i);

                category_id[i] = jo.getString("category_id");
                commission_value[i] = jo.getString("commission");


            }


        } catch (JSONException e) {
            e.printStackTrace();

        }
    }
}
