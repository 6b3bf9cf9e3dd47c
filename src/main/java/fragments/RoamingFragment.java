/*
 * Shows roaming recharge offers for the operator and circle passed in the fragment arguments. When
 * online, onCreateView reads the arguments, shows the progress bar and calls get_plans, which
 * posts the operator code, circle code and plan type RMG to the plans endpoint. showJSONforPlans
 * parses the reply into three parallel string arrays and binds them to an OfferAdapter in the
 * RecyclerView; a failed request or unreadable reply shows the no-data view. The Volley queue is
 * created on first use, kept in a field and stopped in onDestroy.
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

/**
 * A simple {@link Fragment} subclass.
 */
public class RoamingFragment extends Fragment {


    String ocode,scode,mobilenum,mobile,plan_type,flag;
    /**
     * Holds the offer list from the reply's data key; stays null until a success reply with data
     * is parsed.
     */
    private JSONArray offers = null;

    /**
     * Form field names of the POST body built in getParams; JSON_ARRAY names the reply key holding
     * the offer list.
     */
    public static final String KEY_CODE = "operator";
    public static final String KEY_STATE_CODE = "circle_code";
    public static final String KEY_PLAN_TYPE = "plan_type";
    public static final String JSON_ARRAY="data";

    RecyclerView offer_rcyl_view;

    OfferAdapter offerAdapter;

    /**
     * rs_nodatafound, offer_rcyl_view and progressBar are looked up only on the online branch, so
     * they stay null after the offline branch.
     */
    RelativeLayout rs_no_internet,rs_nodatafound,rl_full;
    public ConnectionDetector cd;
    ProgressBar progressBar;
    /**
     * One queue per fragment instance, created by get_plans on first use and stopped in onDestroy.
     */
    RequestQueue requestQueue;
    /**
     * Parallel arrays: index i of each holds the detail, amount and validity of the same offer.
     */
    String[] offer_detail,offer_amount,offer_validity;


    public RoamingFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view=inflater.inflate(R.layout.fragment_roaming, container, false);

        cd=new ConnectionDetector(getActivity());
        rs_no_internet=(RelativeLayout)view.findViewById(R.id.rs_no_internet);
        rl_full=(RelativeLayout)view.findViewById(R.id.rl_full);

        // Offline, no request is sent and only the no-internet layout is shown.
        if (cd.isConnectingToInternet()) {

            rs_no_internet.setVisibility(View.GONE);
            rl_full.setVisibility(View.VISIBLE);

            // getArguments() must be non-null here or this throws; a missing key just gives a null
            // string.
            ocode=getArguments().getString("ocode");
            scode=getArguments().getString("scode");
            mobilenum=getArguments().getString("mobilenum");
            mobile=getArguments().getString("mobile");

            // The same request in SpecialRechargeFragment and TopUpFragmnet sends OTR and TUP
            // instead.
            plan_type="RMG";

            offer_rcyl_view =(RecyclerView)view.findViewById(R.id.offer_rcyl_view);
            rs_nodatafound = (RelativeLayout)view.findViewById(R.id.rs_nodatafound);
            progressBar = (ProgressBar)view.findViewById(R.id.progressBar);

            // Stays visible until a "success" response, a failed request or an unreadable reply hides it.
            progressBar.setVisibility(View.VISIBLE);

            get_plans(ocode,scode,plan_type);


        } else {


            rl_full.setVisibility(View.GONE);
            rs_no_internet.setVisibility(View.VISIBLE);

        }

        return view;
    }



    /**
     * Volley sends the form POST off the main thread and calls onResponse or onErrorResponse back
     * on the main thread, so both handlers can touch views. The parameters are final because
     * getParams reads them later, when the request is sent.
     */
    public void get_plans(final String ocode,final String scode,final String plan_type) {

        StringRequest request = new StringRequest(Request.Method.POST,
                ConstValue.JSON_GET_PLANS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        showJSONforPlans(response);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A reply can arrive after the fragment is detached; getActivity() is then
                        // null and the Toast and getString calls would fail.
                        if (getActivity() == null) return;
                        progressBar.setVisibility(View.GONE);
                        rs_nodatafound.setVisibility(View.VISIBLE);
                        Toast.makeText(getActivity(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    }
                }) {


            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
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



    /**
     * A success reply whose data reads "null" shows the no-data view, a success reply with an
     * array fills the list, and a JSONException goes to the catch. A reply whose response is not
     * success changes no view.
     */
    private void showJSONforPlans(String result) {

        try {
            JSONObject jsonObject = new JSONObject(result);


            if (jsonObject.getString("response").equalsIgnoreCase("success")) {

                // getString renders a JSON null as the text null, so both a null value and the
                // string "null" match; an array reads as its JSON text and falls to the else.
                if (jsonObject.getString("data").equalsIgnoreCase("null")) {

                    progressBar.setVisibility(View.GONE);
                    rs_nodatafound.setVisibility(View.VISIBLE);

                } else {
                    progressBar.setVisibility(View.GONE);
                    rs_nodatafound.setVisibility(View.GONE);

                    // Throws if data is not an array, for example a plain string; the catch then
                    // shows the no-data view again.
                    offers = jsonObject.getJSONArray(JSON_ARRAY);


                    offer_detail= new String[offers.length()];
                    offer_amount= new String[offers.length()];
                    offer_validity= new String[offers.length()];


                    // Example: [{"Detail":"d","Amount":99,"Validity":"28 days"}] gives arrays of
                    // length 1 with offer_amount[0] = "99", since getString converts numbers. An
                    // empty array gives an empty list with the no-data view hidden; a missing key
                    // throws before the adapter is set.
                    for (int i = 0; i < offers.length(); i++) {


                        JSONObject jo = offers.getJSONObject(i);

                        offer_detail[i]=jo.getString("Detail");
                        offer_amount[i]=jo.getString("Amount");
                        offer_validity[i]=jo.getString("Validity");

                    }


                    // ocode, mobilenum and mobile are passed through unchanged from the arguments.
                    offerAdapter = new OfferAdapter(getActivity(),offer_detail,offer_amount,offer_validity,ocode,mobilenum,mobile);
                    offer_rcyl_view.setAdapter(offerAdapter);
                    offer_rcyl_view.setLayoutManager(new LinearLayoutManager(getActivity()));


                }
            }
        } catch (JSONException e) {
            // Parse errors are logged, and the no-data view replaces the progress bar.
            e.printStackTrace();
            progressBar.setVisibility(View.GONE);
            rs_nodatafound.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Halts the queue's dispatchers so queued requests are no longer processed; the null check
        // covers the offline path, where no queue was made.
        if (requestQueue != null) requestQueue.stop();
    }
}
