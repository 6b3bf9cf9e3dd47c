/*
 * A wallet screen that shows the signed-in user's balance and lets them pay another user, show or
 * save their own QR code, scan someone else's code, or go to top-up. onCreateView reads the user's
 * id, name and mobile from shared preferences, requests the balance, finds the views, builds the
 * QR payload and wires every button. When the arguments carry scan "1" with a name, mobile and
 * user_id, the screen opens straight on the pay form for that payee. A payment passes the checks
 * in the pay button's listener and a confirmation dialog, then goes out through
 * send_money_by_qrcode. A success refreshes the balance and puts the layout back to its start
 * state. The fields wallet, mobileno, scan and requestQueue are shared between the listeners and
 * the response handlers, all of which run on the main thread.
 */
package fragments;

import Config.ConstValue;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.quaveto.QrScannerActivity;
import com.quaveto.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.ConnectionDetector;

public class WalletQRFragment extends Fragment {

    ImageView iv_wallet_qr;
    Button btn_download_qr, btn_pay_by_mobile, btn_pay_by_qr, btn_scan_qr;
    TextView tv_balance_qr, tv_qr_name_detail, tv_mobile_qr_detail;
    public SharedPreferences settings;
    LinearLayout ll_qr_code, ll_enter_mobile, ll_pay, ll_details, ll_text, ll_enter_amount, ll_qr_btn;

    EditText et_enter_amount_qr, et_enter_mobile;
    ProgressBar progressBar2, pb_wallet;
    public ConnectionDetector cd;
    RelativeLayout rs_no_internet, rl_full;
    /**
     * Key of the array in both server responses; the balance and the post-payment reply each read
     * element 0 of it.
     */
    public static final String JSON_ARRAY = "data";
    String userid, user_name, user_mobile;
    /**
     * mobileno is the payee number. It is set from the arguments in scan mode, or from the cleaned
     * text field when Pay is pressed. The confirmation dialog's yes callback reads it again when
     * clicked.
     */
    String mobileno, qrcode, name, scan, user_id;

    Button bt_wallet_add, bt_button_pay_qr;
    private JSONArray balance = null;
    private JSONArray sendmoney = null;
    /**
     * Last balance string from the server. It stays null until a balance response parses, and the
     * pay check then parses it as a double to compare with the amount.
     */
    public String wallet;
    /**
     * Fully opaque ARGB colours; encodeAsBitmap writes BLACK for each set QR module and WHITE for
     * the rest.
     */
    public static int WHITE = 0xFFFFFFFF;
    public static int BLACK = 0xFF000000;
    /**
     * POST parameter names. "wallet" is instead a key read from both JSON responses.
     */
    public final static String KEY_USER_ID = "userid";
    public final static String KEY_MOBILE_NO = "mobile";
    public final static String KEY_AMOUNT = "amount";
    public final static String KEY_WALLET_BALANCE = "wallet";
    String sendmoneyres;
    RequestQueue requestQueue;


    /**
     * Ten digits whose first is 7, 8 or 9. For example, "+91 90000-00000" becomes "9000000000"
     * after the clean-up in the pay listener, and that matches.
     */
    String numRegex = "^[789]\\d{9}$";

    public WalletQRFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_wallet_qr, container, false);
        // Missing keys come back as empty strings, so after this userid is never null. Before
        // onCreateView runs it is still null, which is what setMenuVisibility tests.
        settings = getActivity().getSharedPreferences(ConstValue.MAIN_PREF, Context.MODE_PRIVATE);
        userid = settings.getString("userid", "");
        user_name = settings.getString("user_name", "");
        user_mobile = settings.getString("user_mobile", "");
        cd = new ConnectionDetector(getActivity());
        rs_no_internet = (RelativeLayout) view.findViewById(R.id.rs_no_internet);
        rl_full = (RelativeLayout) view.findViewById(R.id.rl_full);
        pb_wallet = (ProgressBar) view.findViewById(R.id.pb_wallet);
        // The fragment must be created with an arguments bundle, or this throws a
        // NullPointerException. The "scan" entry itself may be absent, which leaves scan null and
        // gives the normal layout.
        scan = getArguments().getString("scan");
        // The balance request is sent before the views below are looked up. Volley delivers
        // responses on the main thread, so showJSONforBalance cannot run before this method has
        // returned and tv_balance_qr is set.
        if (cd.isConnectingToInternet()) {
            rs_no_internet.setVisibility(View.GONE);
            get_wallet_balance(userid);
            rl_full.setVisibility(View.VISIBLE);
        } else {
            rl_full.setVisibility(View.GONE);
            rs_no_internet.setVisibility(View.VISIBLE);
        }
        progressBar2 = (ProgressBar) view.findViewById(R.id.progressBar2);
        et_enter_amount_qr = (EditText) view.findViewById(R.id.et_enter_amount_qr);
        et_enter_mobile = (EditText) view.findViewById(R.id.et_enter_mobile);
        tv_balance_qr = (TextView) view.findViewById(R.id.tv_balance_qr);
        tv_qr_name_detail = (TextView) view.findViewById(R.id.tv_qr_name_detail);
        tv_mobile_qr_detail = (TextView) view.findViewById(R.id.tv_mobile_qr_detail);

        iv_wallet_qr = (ImageView) view.findViewById(R.id.iv_wallet_qr);
        btn_download_qr = (Button) view.findViewById(R.id.btn_download_qr);
        btn_scan_qr = (Button) view.findViewById(R.id.btn_scan_qr);
        btn_pay_by_mobile = (Button) view.findViewById(R.id.btn_pay_by_mobile);
        btn_pay_by_qr = (Button) view.findViewById(R.id.btn_pay_by_qr);
        bt_wallet_add = (Button) view.findViewById(R.id.bt_wallet_add);
        bt_button_pay_qr = (Button) view.findViewById(R.id.bt_button_pay_qr);
        ll_qr_code = (LinearLayout) view.findViewById(R.id.ll_qr_code); //QR CODE
        ll_qr_btn = (LinearLayout) view.findViewById(R.id.ll_qr_btn); //QR CODE
        ll_enter_mobile = (LinearLayout) view.findViewById(R.id.ll_enter_mobile);
        ll_pay = (LinearLayout) view.findViewById(R.id.ll_pay);
        ll_details = (LinearLayout) view.findViewById(R.id.ll_details);
        ll_text = (LinearLayout) view.findViewById(R.id.ll_text);
        ll_enter_amount = (LinearLayout) view.findViewById(R.id.ll_enter_amount);
        // Start state: only the three entry buttons (pay by mobile, show QR, add money) are forced
        // visible. The other rows keep whatever visibility the layout gives them, unless scan mode
        // changes them below.
        btn_pay_by_mobile.setVisibility(View.VISIBLE);
        btn_pay_by_qr.setVisibility(View.VISIBLE);
        bt_wallet_add.setVisibility(View.VISIBLE);

        // Shows the number, amount and Pay rows and hides the entry buttons. Only a successful
        // payment in showJSONforSendMoney brings the entry buttons back.
        btn_pay_by_mobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cd.isConnectingToInternet()) {
                    rs_no_internet.setVisibility(View.GONE);
                    rl_full.setVisibility(View.VISIBLE);
                    ll_enter_mobile.setVisibility(View.VISIBLE);
                    ll_enter_amount.setVisibility(View.VISIBLE);
                    ll_pay.setVisibility(View.VISIBLE);
                    btn_pay_by_mobile.setVisibility(View.GONE);
                    btn_pay_by_qr.setVisibility(View.GONE);
                    bt_wallet_add.setVisibility(View.GONE);
                } else {
                    rl_full.setVisibility(View.GONE);
                    rs_no_internet.setVisibility(View.VISIBLE);
                }
            }

        });

        // Clicks arrive only after onCreateView has returned, so qrcode, set further down, is
        // already built here. The progress bar is shown and hidden within this one main-thread
        // call. On a WriterException the bar stays visible and no image is set. If the encoder
        // returns null, the image view is cleared.
        btn_pay_by_qr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cd.isConnectingToInternet()) {
                    rs_no_internet.setVisibility(View.GONE);
                    rl_full.setVisibility(View.VISIBLE);
                    ll_enter_mobile.setVisibility(View.GONE);
                    ll_enter_amount.setVisibility(View.GONE);
                    ll_pay.setVisibility(View.GONE);
                    btn_pay_by_mobile.setVisibility(View.GONE);
                    btn_pay_by_qr.setVisibility(View.GONE);
                    bt_wallet_add.setVisibility(View.GONE);
                    ll_qr_btn.setVisibility(View.VISIBLE);
                    ll_qr_code.setVisibility(View.VISIBLE);
                    progressBar2.setVisibility(View.VISIBLE);
                    try {
                        Bitmap bitmap = encodeAsBitmap(qrcode);
                        progressBar2.setVisibility(View.GONE);
                        iv_wallet_qr.setImageBitmap(bitmap);
                    } catch (WriterException e) {
                        e.printStackTrace();
                    }
                } else {
                    rl_full.setVisibility(View.GONE);
                    rs_no_internet.setVisibility(View.VISIBLE);
                }
            }

        });

        // Opens the top-up screen and finishes the host activity, so Back does not return to this
        // screen.
        bt_wallet_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cd.isConnectingToInternet()) {
                    rs_no_internet.setVisibility(View.GONE);
                    rl_full.setVisibility(View.VISIBLE);
                    Intent i = new Intent(getActivity(), AddWalletBalance.class);
                    startActivity(i);
                    getActivity().finish();
                } else {
                    rl_full.setVisibility(View.GONE);
                    rs_no_internet.setVisibility(View.VISIBLE);
                }
            }

        });

        // Payload of four comma-separated parts: the ConstValue.QRCODE_STRING prefix, then the
        // user's name, mobile and id in that order. The same string is both displayed and saved by
        // the download button.
        qrcode = ConstValue.QRCODE_STRING + "," + user_name + "," + user_mobile + "," + userid;


        // Scan mode: the payee's name and mobile are shown, and user_id is kept for the
        // self-payment check in the pay listener. The number field stays hidden because the payee
        // number is already known.
        if (scan != null && !scan.equalsIgnoreCase("")) {

            if (scan.equalsIgnoreCase("1")) {
                name = getArguments().getString("name");
                mobileno = getArguments().getString("mobile");
                user_id = getArguments().getString("user_id");
                ll_qr_code.setVisibility(View.GONE);
                ll_qr_btn.setVisibility(View.GONE);
                ll_text.setVisibility(View.VISIBLE);
                ll_details.setVisibility(View.VISIBLE);
                ll_pay.setVisibility(View.VISIBLE);
                ll_enter_amount.setVisibility(View.VISIBLE);
                btn_pay_by_mobile.setVisibility(View.GONE);
                bt_wallet_add.setVisibility(View.GONE);
                btn_pay_by_qr.setVisibility(View.GONE);
                tv_qr_name_detail.setText(name);
                tv_mobile_qr_detail.setText(mobileno);
            }
        }
        // The scanner replaces this whole activity (see QrScanner), so this screen is left at
        // once.
        btn_scan_qr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cd.isConnectingToInternet()) {
                    rs_no_internet.setVisibility(View.GONE);
                    rl_full.setVisibility(View.VISIBLE);
                    QrScanner(v);
                } else {
                    rl_full.setVisibility(View.GONE);
                    rs_no_internet.setVisibility(View.VISIBLE);
                }

            }
        });

        // Checks run in this order: connectivity, then the payee number (typed mode only), a
        // non-empty amount, a scanned payee that is the user themself, the minimum of 10, the
        // known balance, and finally a confirmation dialog. Each failed check returns or shows a
        // message before any request is sent.
        bt_button_pay_qr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cd.isConnectingToInternet()) {
                    rs_no_internet.setVisibility(View.GONE);
                    rl_full.setVisibility(View.VISIBLE);
                    final String amount = et_enter_amount_qr.getText().toString();
                    // Unless scan is "1", the payee number comes from the text field. With scan
                    // "1", mobileno already holds the number taken from the arguments.
                    if (!"1".equalsIgnoreCase(scan)) {
                        mobileno = et_enter_mobile.getText().toString();
                        // Strips the country prefix, spaces and hyphens before the pattern test,
                        // so formatted input such as "+91 90000 00000" is accepted.
                        mobileno = mobileno.replace("+91", "");
                        mobileno = mobileno.replace(" ", "");
                        mobileno = mobileno.replace("-", "");

                        if (!mobileno.matches(numRegex)) {
                            Toast.makeText(getActivity(), getString(R.string.dialog_enter_number_again), Toast.LENGTH_SHORT).show();
                            et_enter_mobile.setText("");
                            return;
                        } else if (mobileno.equalsIgnoreCase(user_mobile)) {
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(getString(R.string.alert))
                                    .setMessage(getString(R.string.cannot_pay_your_self))
                                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int whichButton) {

                                        }
                                    })
                                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            // do nothing
                                        }

                                    })
                                    .setIcon(R.drawable.clients)
                                    .show();
                            et_enter_amount_qr.setText("");
                            et_enter_mobile.setText("");
                            return;
                        }
                    }
                    if (amount != null && !amount.equalsIgnoreCase("")) {
                        // user_id is assigned only from scan-mode arguments, so it is null unless
                        // the fragment was opened in scan mode. Without it this check is skipped,
                        // and typed numbers rely on the earlier comparison with user_mobile.
                        if (user_id != null && user_id.equalsIgnoreCase(userid)) {
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(getString(R.string.alert))
                                    .setMessage(getString(R.string.cannot_pay_your_self))
                                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {

                                        }
                                    })
                                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            // do nothing
                                        }

                                    })
                                    .setIcon(R.drawable.clients)
                                    .show();
                            et_enter_amount_qr.setText("");
                            et_enter_mobile.setText("");
                        } else {
                            if (cd.isConnectingToInternet()) {
                                rs_no_internet.setVisibility(View.GONE);
                                // The minimum transfer is 10; an amount of exactly 10 is accepted.
                                // Without a balance (not come yet, or its request failed) the
                                // server's own check decides whether the wallet holds the amount.
                                if (Double.parseDouble(amount) < 10) {
                                    Toast.makeText(getActivity(), getString(R.string.lessthan_10), Toast.LENGTH_SHORT).show();

                                } else if (wallet != null && Double.parseDouble(amount) > Double.parseDouble(wallet)) {
                                    new AlertDialog.Builder(getActivity())
                                            .setTitle(getString(R.string.alert))
                                            .setMessage(getString(R.string.transfer_more_than))
                                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    Intent i = new Intent(getActivity(), AddWalletBalance.class);
                                                    startActivity(i);
                                                    getActivity().finish();
                                                }
                                            })
                                            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    // do nothing
                                                }

                                            })
                                            .setIcon(R.drawable.clients)
                                            .show();
                                } else {
                                    // The amount is captured in the final local, so the value sent
                                    // is the one typed even though the fields are cleared just
                                    // below. mobileno is read as a field when yes is clicked.
                                    new AlertDialog.Builder(getActivity())
                                            .setTitle(getString(R.string.dialog_attention))
                                            .setMessage(getString(R.string.tran_confirmation) + " " + amount + " " + getString(R.string.to) + " " + mobileno + " " + getString(R.string.to_h_m) + "?")
                                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    // Connectivity is checked again at confirmation
                                                    // time, since the dialog may stay open a long while.
                                                    if (cd.isConnectingToInternet()) {
                                                        rs_no_internet.setVisibility(View.GONE);
                                                        send_money_by_qrcode(userid, mobileno, amount);
                                                        rl_full.setVisibility(View.VISIBLE);
                                                    } else {
                                                        rl_full.setVisibility(View.GONE);
                                                        rs_no_internet.setVisibility(View.VISIBLE);
                                                    }
                                                }
                                            })
                                            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    // do nothing
                                                }

                                            })
                                            .setIcon(R.drawable.clients)
                                            .show();
                                }
                                // These lines run right after whichever message or dialog was
                                // shown, so the amount and number fields are always emptied once
                                // the minimum and balance checks have run.
                                rl_full.setVisibility(View.VISIBLE);
                                et_enter_amount_qr.setText("");
                                et_enter_mobile.setText("");
                            } else {
                                rl_full.setVisibility(View.GONE);
                                rs_no_internet.setVisibility(View.VISIBLE);
                            }

                        }

                    } else {
                        Toast.makeText(getActivity(), getString(R.string.enter_amount), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    rl_full.setVisibility(View.GONE);
                    rs_no_internet.setVisibility(View.VISIBLE);
                }
            }
        });

        // Encodes the payload again and inserts it into the device's image store with a title and
        // a description that names the user's mobile. insertImage returns null when the insert
        // fails, and that case ends with the error toast.
        btn_download_qr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Bitmap bitmap = encodeAsBitmap(qrcode);
                    String ImagePath = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bitmap, getString(R.string.qr_code), getString(R.string.qr_code_of) + " " + user_mobile + " " + getString(R.string.qr_code_ka));
                    if (ImagePath == null) {
                        Toast.makeText(getActivity(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Uri.parse(ImagePath);
                    Toast.makeText(getActivity(), getString(R.string.image_saved), Toast.LENGTH_LONG).show();
                } catch (WriterException e) {
                    e.printStackTrace();
                }
            }
        });


        return view;

    }

    /**
     * Refreshes the balance each time the fragment becomes visible. The userid test keeps this
     * from reaching cd and the views before onCreateView has set them, since all are still null
     * until then.
     */
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        if (visible && this.userid != null) {
            if (cd.isConnectingToInternet()) {
                rs_no_internet.setVisibility(View.GONE);
                get_wallet_balance(userid);
                rl_full.setVisibility(View.VISIBLE);
            } else {
                rl_full.setVisibility(View.GONE);
                rs_no_internet.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * POSTs the user id to the balance endpoint. On failure the progress bar goes, the old
     * balance, if any, remains and a toast says so. The screen's one request queue is made on the
     * first call.
     */
    public void get_wallet_balance(final String userid) {
        // Logs only the endpoint constant, not the user id or the response.
        Log.d("URLQR", ConstValue.JSON_GET_WALLET_BALANCE);
        StringRequest request = new StringRequest(Request.Method.POST, ConstValue.JSON_GET_WALLET_BALANCE, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                showJSONforBalance(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A response can arrive after the fragment has been detached. Then getActivity()
                // would be null and getString would throw, so nothing is done.
                if (!isAdded()) return;
                pb_wallet.setVisibility(View.GONE);
                Toast.makeText(getActivity(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams()
                    throws AuthFailureError {
                // Volley sends these entries form-encoded in the POST body.
                Map<String, String> params = new HashMap<String, String>();
                params.put(KEY_USER_ID, userid);
                return params;
            }
        };


        // Add the request to the RequestQueue.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(request);
    }

    /**
     * Expects an object whose "data" array has, at index 0, an object with a "wallet" string. The
     * balance is stored in wallet and then shown. A missing key or an empty array throws
     * JSONException, which only prints a stack trace, so the progress bar keeps spinning and
     * wallet keeps its earlier value.
     */
    private void showJSONforBalance(String response) {

        try {
            JSONObject jsonObject = new JSONObject(response);

            balance = jsonObject.getJSONArray(JSON_ARRAY);

            String[] setPoints = new String[balance.length()];
            wallet = String.valueOf(setPoints);
            wallet = balance.getJSONObject(0).getString(KEY_WALLET_BALANCE);
            tv_balance_qr.setText(wallet);


            // The progress bar is hidden only after a successful parse, so it also shows that a
            // valid balance has been received.
            pb_wallet.setVisibility(View.GONE);
            tv_balance_qr.setVisibility(View.VISIBLE);


        } catch (JSONException e) {
            e.printStackTrace();

        }
    }


    /**
     * Asks ZXing for a 500 by 500 QR BitMatrix and copies each module into a pixel. It returns
     * null when encode rejects its input with IllegalArgumentException. A WriterException goes to
     * the caller, and both callers catch it and print it.
     */
    Bitmap encodeAsBitmap(String str) throws WriterException {
        BitMatrix result;
        Bitmap bitmap = null;
        try {
            result = new MultiFormatWriter().encode(str,
                    BarcodeFormat.QR_CODE, 500, 500, null);

        } catch (IllegalArgumentException iae) {
            // Unsupported format
            return bitmap;
        }
        int w = result.getWidth();
        int h = result.getHeight();
        // One int per pixel in row-major order. Row y starts at index y*w, so with w 500, row 2
        // starts at 1000.
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            int offset = y * w;
            for (int x = 0; x < w; x++) {
                pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
            }
        }
        // ARGB_8888 keeps the full alpha of the BLACK and WHITE constants.
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, 500, 0, 0, w, h);
        return bitmap;
    }

    /**
     * POSTs payer id, payee mobile and amount; the amount is sent as the raw typed string. A failed
     * request shows a toast and leaves the layout unchanged.
     */
    public void send_money_by_qrcode(final String userid, final String mobile, final String amount) {

        // Uses the same lazily created queue as the balance request, so both go through one queue
        // that onDestroy stops.
        final StringRequest request = new StringRequest(Request.Method.POST, ConstValue.PAY_AT_STORE, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                showJSONforSendMoney(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Same detached-fragment guard as in the balance request.
                if (!isAdded()) return;
                Toast.makeText(getActivity(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams()
                    throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // The amount goes out as the raw typed string; the client parsed it only for its
                // own checks.
                params.put(KEY_MOBILE_NO, mobile);
                params.put(KEY_AMOUNT, amount);
                params.put(KEY_USER_ID, userid);
                return params;
            }
        };


        // Add the request to the RequestQueue.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(request);

    }

    /**
     * Reads the server's "responce" key. Any value other than "success" (case ignored) shows the
     * "data" entry as the message. On success it refreshes the balance, shows a confirmation
     * dialog and resets the layout. A JSONException at any step only prints a stack trace.
     */
    private void showJSONforSendMoney(String response) {

        try {
            JSONObject jsonObject = new JSONObject(response);

            String str = jsonObject.getString("responce");
            if (!str.equalsIgnoreCase("success")) {
                Toast.makeText(getActivity(), jsonObject.getString("data"), Toast.LENGTH_SHORT).show();
            } else {
                if (cd.isConnectingToInternet()) {
                    rs_no_internet.setVisibility(View.GONE);
                    // The refresh is queued before "data" is parsed, so if that parse throws, the
                    // balance still updates but no dialog or layout reset follows.
                    get_wallet_balance(userid);
                    rl_full.setVisibility(View.VISIBLE);


                    sendmoney = jsonObject.getJSONArray(JSON_ARRAY);
                    sendmoneyres = sendmoney.getJSONObject(0).getString(KEY_WALLET_BALANCE);
                    // This dialog's only button does nothing; it just confirms the payment.
                    new AlertDialog.Builder(getActivity())
                            .setTitle(getString(R.string.hurray))
                            .setMessage(getString(R.string.transaction_success))
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                }
                            })
                            .setIcon(R.drawable.clients)
                            .show();
                    // Same visibility set as at start-up without a scan: only the three entry
                    // buttons stay visible, and a payment typed next reads the number field.
                    scan = "0";
                    ll_qr_code.setVisibility(View.GONE);
                    ll_qr_btn.setVisibility(View.GONE);
                    ll_details.setVisibility(View.GONE);
                    ll_text.setVisibility(View.GONE);
                    ll_enter_amount.setVisibility(View.GONE);
                    ll_enter_mobile.setVisibility(View.GONE);
                    ll_pay.setVisibility(View.GONE);
                    btn_pay_by_mobile.setVisibility(View.VISIBLE);
                    btn_pay_by_qr.setVisibility(View.VISIBLE);
                    bt_wallet_add.setVisibility(View.VISIBLE);

                } else {
                    rl_full.setVisibility(View.GONE);
                    rs_no_internet.setVisibility(View.VISIBLE);
                }
            }

        } catch (
                JSONException e1
                )

        {
            e1.printStackTrace();

        }

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the queue halts its dispatchers, so pending balance or payment responses are
        // not delivered to a destroyed fragment.
        if (requestQueue != null) requestQueue.stop();
    }

    //-------- QR SCANNING
    public void QrScanner(View view) {
        // The scanner is started and this activity is finished, so any result has to reach a newly
        // created fragment, for example through its arguments.
        Intent i = new Intent(getActivity(), QrScannerActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(i);
        getActivity().finish();
    }
}
