/*
 * Shows one user's passbook entries for a month chosen in a spinner, with the request's trans_type
 * fixed at "1". onCreateView takes the user id and registration date from shared preferences and
 * lists "year-MonthName" choices from the current month back to the registration month. A
 * selection flows through onItemSelected and get_month_and_year into get_passbook_detail, which
 * POSTs the form fields on a Volley queue built on first use. showJSONforPassbook copies each
 * transaction's fields into parallel arrays for a PassbookAdapter and switches between the list,
 * no-data, offline and progress views; onDestroy stops the queue.
 */
package fragments;

import Config.ConstValue;

import adapters.PassbookAdapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.ConnectionDetector;

public class PassbookPaidFragment extends Fragment implements AdapterView.OnItemSelectedListener {

    public ConnectionDetector cd;
    RecyclerView rv_passbook_all;
    ProgressBar progressBar;
    RelativeLayout rl_full, rs_no_internet,rs_nodatafound;
    LinearLayout ll_full;
    String user_id;

    /**
     * Names of the POSTed form fields; KEY_MONTH is sent a month name such as "June", not a digit.
     */
    public static final String KEY_MONTH = "month_r";
    public static final String KEY_YEAR = "year_r";
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_TRANS_TYPE = "trans_type";
    public static final String JSON_ARRAY = "data";

    public SharedPreferences settings;
    /**
     * Filled together by showJSONforPassbook, so index i in every array belongs to the same
     * transaction.
     */
    String trans_type_name[], trans_time[], trans_title[], trans_detail[],amount[],trans_type[];
    /**
     * Splitting regi_date on "-" puts the year at index 0 and the 1-based month at index 1.
     */
    String regi_date,register_date[],regi_month,regi_year;
    PassbookAdapter passbookAdapter;
    String month_year,month;
    Spinner month_spinner;

    private JSONArray passbook = null;
    RequestQueue requestQueue;

    public PassbookPaidFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_passbook_paid, container, false);
        rs_no_internet = (RelativeLayout) view.findViewById(R.id.rs_no_internet);
        rl_full = (RelativeLayout) view.findViewById(R.id.rl_full);
        ll_full = (LinearLayout) view.findViewById(R.id.ll_full);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        rs_nodatafound = (RelativeLayout) view.findViewById(R.id.rs_nodatafound);
        cd = new ConnectionDetector(getActivity());
        // When offline here, no adapter or listener is attached to the spinner, so no request
        // follows until the view is recreated.
        if (cd.isConnectingToInternet()) {
            rs_no_internet.setVisibility(View.GONE);
            rl_full.setVisibility(View.VISIBLE);
            ll_full.setVisibility(View.VISIBLE);
            settings = getActivity().getSharedPreferences(ConstValue.MAIN_PREF, Context.MODE_PRIVATE);
            user_id = settings.getString("userid", "");
            regi_date = settings.getString("user_reg_date","");
            register_date = regi_date.split("-");
            regi_month = register_date[1];
            regi_year = register_date[0];

            rv_passbook_all = (RecyclerView) view.findViewById(R.id.rv_passbook_all);
            month_spinner = (Spinner) view.findViewById(R.id.month_spinner);
            ArrayList<String> years = new ArrayList<>();
            int thisYear = Calendar.getInstance().get(Calendar.YEAR);
            int thismonth = Calendar.getInstance().get(Calendar.MONTH);
            month = getMonthForInt(thismonth);
            // Months from now back to the registration month; only the registration year stops before January
            for (int i = thisYear; i >= Integer.parseInt(regi_year); i--) {
                // Example: registration "2024-06-..." and today in October 2024 (thismonth 9).
                // Both bounds apply in this branch, so j runs from 9 down to 5, giving October
                // through June, five entries.
                if (i == thisYear) {
                    for (int j = thismonth; j >= (i == Integer.parseInt(regi_year) ? Integer.parseInt(regi_month)-1 : 0); j--) {
                        years.add(Integer.toString(i)+"-"+getMonthForInt(j));
                    }
                } else {
                    // Years before the current one start at December (11); the lower bound is
                    // regi_month - 1 only in the registration year, because Calendar.MONTH counts
                    // January as 0.
                    for (int j = 11; j >= (i == Integer.parseInt(regi_year) ? Integer.parseInt(regi_month)-1 : 0); j--) {
                        years.add(Integer.toString(i)+"-"+getMonthForInt(j));
                    }
                }
            }
            // If the registration year lies after the current year, no entries are added.
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
                    android.R.layout.simple_spinner_item, years);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            month_spinner.setAdapter(adapter);
            // The spinner delivers its initial selection, position 0 and so the newest month,
            // through onItemSelected, so the first month loads without a tap.
            month_spinner.setOnItemSelectedListener(this);
        } else {
            ll_full.setVisibility(View.GONE);
            rs_no_internet.setVisibility(View.VISIBLE);
        }
        return view;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Shown before the check; only the offline branch, showJSONforPassbook and the error
        // listener hide it.
        progressBar.setVisibility(View.VISIBLE);
        // The connection is rechecked per selection, since it may have dropped since onCreateView.
        if (cd.isConnectingToInternet()){
            rs_no_internet.setVisibility(View.GONE);
            ll_full.setVisibility(View.VISIBLE);
            month_year = parent.getItemAtPosition(position).toString();
            get_month_and_year(month_year);
        }else {
            progressBar.setVisibility(View.GONE);
            ll_full.setVisibility(View.GONE);
            rs_no_internet.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Posts the month name, year and user id as form fields. A failed request shows the
     * no-data view and a toast.
     */
    public void get_passbook_detail(final String month, final String year) {
        StringRequest request = new StringRequest(Request.Method.POST, ConstValue.JSON_GET_PASSBOOK_DETAILS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                showJSONforPassbook(response);
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Callbacks can arrive after the fragment is detached; getActivity and
                        // getString need it attached, so the handler returns early then.
                        if (!isAdded()) return;
                        progressBar.setVisibility(View.GONE);
                        rl_full.setVisibility(View.GONE);
                        rs_nodatafound.setVisibility(View.VISIBLE);
                        Toast.makeText(getActivity(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    }
                }) {
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put(KEY_MONTH, month);
                params.put(KEY_YEAR, year);
                params.put(KEY_USER_ID, user_id);
                // The Received and All fragments send "2" and "0" here; nothing else in the
                // request differs.
                params.put(KEY_TRANS_TYPE, "1");
                return params;
            }
        };
        // Built once per fragment instance and reused by every later selection; never built if the
        // fragment started offline.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(request);
    }

    /**
     * Expects "response" equal to "success" in any letter case, plus a "data" array with one
     * object per transaction.
     */
    private void showJSONforPassbook(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.getString("response").equalsIgnoreCase("success")) {
                progressBar.setVisibility(View.GONE);
                rs_nodatafound.setVisibility(View.GONE);
                rl_full.setVisibility(View.VISIBLE);
                // A zero-length array still counts as success, giving an empty list with the
                // no-data view hidden.
                passbook = jsonObject.getJSONArray(JSON_ARRAY);
                trans_type_name = new String[passbook.length()];
                trans_time = new String[passbook.length()];
                trans_title = new String[passbook.length()];
                trans_detail = new String[passbook.length()];
                amount = new String[passbook.length()];
                trans_type = new String[passbook.length()];
                for (int i = 0; i < passbook.length(); i++) {
                    JSONObject jo = passbook.getJSONObject(i);
                    trans_type_name[i] = jo.getString("trans_type_name");
                    trans_time[i] = jo.getString("trans_time");
                    trans_title[i] = jo.getString("trans_title");
                    trans_detail[i] = jo.getString("trans_detail");
                    amount[i] = jo.getString("amount");
                    trans_type[i] = jo.getString("trans_type");
                }
                // Each reply gets its own adapter, so the list always holds just the latest
                // selected month.
                passbookAdapter = new PassbookAdapter(getActivity(),trans_type_name,trans_time,trans_title,trans_detail,amount,trans_type);
                rv_passbook_all.setAdapter(passbookAdapter);
                rv_passbook_all.setLayoutManager(new LinearLayoutManager(getActivity()));
            }else {
                // Any "response" other than "success" is shown as no data.
                progressBar.setVisibility(View.GONE);
                rl_full.setVisibility(View.GONE);
                rs_nodatafound.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            // Unparsable text, or any missing field (getString throws on one), lands here and is
            // only printed; the views and the previous adapter stay as they were.
            e.printStackTrace();
        }
    }

    /**
     * "2024-June" splits to {"2024", "June"}; index 1 goes on as the month and index 0 as the
     * year.
     */
    public void get_month_and_year(String month_year){
        String[] monthyear = month_year.split("-");
        String month_of_spinner = monthyear[1];
        String year_of_spinner = monthyear[0];
        get_passbook_detail(month_of_spinner,year_of_spinner);
    }
    /**
     * Returns the full month name in the default locale for a 0-based index, e.g. 5 gives "June"
     * in English; any index outside 0–11 returns "wrong".
     */
    String getMonthForInt(int num) {
        String month = "wrong";
        DateFormatSymbols dfs = new DateFormatSymbols();
        String[] months = dfs.getMonths();
        if (num >= 0 && num <= 11 ) {
            month = months[num];
        }
        return month;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when no request was ever made, hence the check.
        if (requestQueue != null) requestQueue.stop();
    }
}
