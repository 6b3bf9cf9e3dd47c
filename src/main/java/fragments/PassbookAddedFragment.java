/*
 * Lists the user's passbook transactions for one month picked from a spinner, always asking the
 * server for transaction type "3". When connected, it reads the user id and registration date from
 * preferences and fills the spinner with "year-MonthName" entries, from the current month back to
 * the registration month. Picking an entry splits it back into month name and year and posts them
 * with the user id. A "success" reply fills six parallel arrays for PassbookAdapter, and any other
 * reply shows the no-data panel. Connectivity is checked again on every selection, and the queue
 * is stopped in onDestroy.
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

public class PassbookAddedFragment extends Fragment implements AdapterView.OnItemSelectedListener {

    public ConnectionDetector cd;
    /**
     * These are parallel arrays: index i of each is filled from entry i of the reply's "data"
     * array.
     */
    String[] trans_title, trans_time, trans_detail,amount,trans_type,trans_type_name;
    public SharedPreferences settings;
    PassbookAdapter passbookAdapter;
    String user_id,month_year,regi_date;
    /**
     * This holds the stored registration date split on '-'. Element 0 is read as the year and
     * element 1 as a 1-based month number, so the date must have at least two such parts.
     */
    String[] register_date;
    String regi_month,regi_year;
    private JSONArray passbook = null;
    RequestQueue requestQueue;
    RecyclerView rv_passbook_all;
    Spinner month_spinner;
    LinearLayout ll_full;
    String month;
    RelativeLayout rs_no_internet,rl_full,rs_nodatafound;
    ProgressBar progressBar;

    public static final String JSON_ARRAY = "data";
    /**
     * These are the POST field names sent with every passbook request.
     */
    public static final String KEY_MONTH = "month_r";
    public static final String KEY_YEAR = "year_r";
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_TRANS_TYPE = "trans_type";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_passbook_added, container, false);

        // These views are looked up before the connectivity check because both branches change
        // their visibility.
        rs_no_internet = (RelativeLayout) view.findViewById(R.id.rs_no_internet);
        rl_full = (RelativeLayout) view.findViewById(R.id.rl_full);
        ll_full = (LinearLayout) view.findViewById(R.id.ll_full);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        rs_nodatafound =(RelativeLayout) view.findViewById(R.id.rs_nodatafound);

        cd = new ConnectionDetector(getActivity());
        if (cd.isConnectingToInternet()) {
            rs_no_internet.setVisibility(View.GONE);
            rl_full.setVisibility(View.VISIBLE);
            ll_full.setVisibility(View.VISIBLE);
            // Preferences are only read when online. Offline, user_id stays null and the spinner
            // gets no adapter, so no selection can start a fetch.
            settings = getActivity().getSharedPreferences(ConstValue.MAIN_PREF, Context.MODE_PRIVATE);
            user_id = settings.getString("userid", "");
            regi_date = settings.getString("user_reg_date", "");
            register_date = regi_date.split("-");
            regi_month = register_date[1];
            regi_year = register_date[0];

            rv_passbook_all = (RecyclerView) view.findViewById(R.id.rv_passbook_all);
            month_spinner = (Spinner) view.findViewById(R.id.month_spinner);

            ArrayList<String> years = new ArrayList<String>();
            // Calendar.MONTH counts from 0, with January as 0. That matches the array index
            // getMonthForInt expects.
            int thisYear = Calendar.getInstance().get(Calendar.YEAR);
            int thismonth = Calendar.getInstance().get(Calendar.MONTH);
            month = getMonthForInt(thismonth);
            // The loop walks from the current year down to the registration year inclusive. If the
            // registration year lies after the current year, the list stays empty.
            for (int i = thisYear; i >= Integer.parseInt(regi_year); i--) {
                if (i == thisYear) {
                    // The stored month counts from 1, so subtracting 1 matches the 0-based loop.
                    // Only the registration year stops there: now June (5) and registered in
                    // March ("03") this year: June, May, April, March (5 down to 2).
                    for (int j = thismonth; j >= (i == Integer.parseInt(regi_year) ? Integer.parseInt(regi_month) - 1 : 0); j--) {
                        years.add(Integer.toString(i) + "-" + getMonthForInt(j));
                    }
                } else {
                    // Earlier years start at December (11). In the registration year, registered
                    // month "03" stops at 2, so December down to March is listed. Years in between
                    // get all twelve months.
                    for (int j = 11; j >= (i == Integer.parseInt(regi_year) ? Integer.parseInt(regi_month) - 1 : 0); j--) {
                        years.add(Integer.toString(i) + "-" + getMonthForInt(j));
                    }
                }
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, years);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            month_spinner.setAdapter(adapter);
            // Attaching the listener makes the spinner report its initial selection, which starts
            // the first fetch for the newest month.
            month_spinner.setOnItemSelectedListener(this);
        } else {
            // Offline, the form is replaced by the no-internet panel, and nothing here retries
            // later.
            ll_full.setVisibility(View.GONE);
            rs_no_internet.setVisibility(View.VISIBLE);

        }

        return view;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The bar is shown before the check, and both branches then settle its visibility
        // themselves.
        progressBar.setVisibility(View.VISIBLE);
        if (cd.isConnectingToInternet()) {
            rs_no_internet.setVisibility(View.GONE);
            ll_full.setVisibility(View.VISIBLE);
        month_year = parent.getItemAtPosition(position).toString();
        get_month_and_year(month_year);
        }
        else{
            progressBar.setVisibility(View.GONE);
            ll_full.setVisibility(View.GONE);
            rs_no_internet.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
    /**
     * month is the month name produced by getMonthForInt, not a number, and year is the year text
     * from the spinner entry.
     */
    public void get_passbook_detail(final String month, final String year) {
        StringRequest request = new StringRequest(Request.Method.POST, ConstValue.JSON_GET_PASSBOOK_DETAILS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                showJSONforPassbook(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // This guard is needed because getString fails once the fragment is detached, and
                // the reply can arrive after that.
                if (!isAdded()) return;
                progressBar.setVisibility(View.GONE);
                rl_full.setVisibility(View.GONE);
                rs_nodatafound.setVisibility(View.VISIBLE);
                Toast.makeText(getActivity(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put(KEY_MONTH, month);
                params.put(KEY_YEAR, year);
                params.put(KEY_USER_ID, user_id);
                // The transaction-type filter has the same fixed value for every request made from
                // this fragment.
                params.put(KEY_TRANS_TYPE, "3");
                return params;
            }
        };
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(request);
    }
    /**
     * The "response" field is compared case-insensitively. A missing field raises JSONException,
     * which is only printed. A "success" reply with an empty array shows an empty list rather than
     * the no-data panel.
     */
    private void showJSONforPassbook(String response){
        try {
            JSONObject jsonObject = new JSONObject(response);
            if(jsonObject.getString("response").equalsIgnoreCase("success")) {

                progressBar.setVisibility(View.GONE);
                rs_nodatafound.setVisibility(View.GONE);
                rl_full.setVisibility(View.VISIBLE);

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
                passbookAdapter = new PassbookAdapter(getActivity(), trans_type_name, trans_time,  trans_title, trans_detail, amount,trans_type);
                rv_passbook_all.setAdapter(passbookAdapter);
                // Each selection creates a fresh adapter and layout manager, which replaces the
                // previous month's rows.
                rv_passbook_all.setLayoutManager(new LinearLayoutManager(getActivity()));
            }
            else {
                progressBar.setVisibility(View.GONE);
                rl_full.setVisibility(View.GONE);
                rs_nodatafound.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Splitting an entry made of a year, '-', and "June" puts the year at index 0 and "June" at
     * index 1. The call order is therefore month first, then year.
     */
    public void get_month_and_year(String month_year) {
        String[] monthyear = month_year.split("-");
        String month_of_spinner = monthyear[1];
        String year_of_spinner = monthyear[0];
        get_passbook_detail(month_of_spinner, year_of_spinner);
    }

    /**
     * The month names come from DateFormatSymbols for the default locale, so the text sent to the
     * server follows the device language. Any index outside 0 to 11 gives "wrong".
     */
    String getMonthForInt(int num) {
        String month = "wrong";
        DateFormatSymbols dfs = new DateFormatSymbols();
        String[] months = dfs.getMonths();
        if (num >= 0 && num <= 11) {
            month = months[num];
        }
        return month;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the queue halts it, so pending passbook requests are not processed after the
        // fragment is destroyed.
        if (requestQueue != null) requestQueue.stop();
    }
}
