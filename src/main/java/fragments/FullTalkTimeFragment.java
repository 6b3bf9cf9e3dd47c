/*
 * Shows a list of full talk-time plans, sending the plan type FTT, for the operator and circle
 * codes given in the fragment arguments. When online, onCreateView reads the arguments, shows the
 * progress bar and calls get_plans; when offline, it shows only the no-internet panel. get_plans
 * posts the operator, circle and plan type through a Volley queue kept in a field.
 * showJSONforPlans parses the reply into three parallel arrays and hands them to an OfferAdapter,
 * or shows the no-data panel. onDestroy stops the queue.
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

public class FullTalkTimeFragment extends Fragment {

    /**
     * POST field names used by getParams, plus the reply key that holds the plan array.
     */
    public static final String KEY_CODE = "operator";
    public static final String KEY_STATE_CODE = "circle_code";
    public static final String KEY_PLAN_TYPE = "plan_type";
    public static final String JSON_ARRAY = "data";

    private JSONArray offers = null;

    public ConnectionDetector cd;
    RecyclerView offer_rcyl_view;

    OfferAdapter offerAdapter;
    /**
     * Kept in step by index: entry i of each array belongs to the same plan, and all three are
     * sized from the same JSON array.
     */
    String[] offer_detail;
    String[] offer_amount;
    String[] offer_validity;

    String ocode,scode,mobilenum,mobile,plan_type;
    RelativeLayout rl_full,rs_no_internet,rs_nodatafound;
    ProgressBar progressBar;
    RequestQueue requestQueue;
    String flag;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_full_talk_time, container, false);
        cd=new ConnectionDetector(getActivity());
        rs_no_internet=(RelativeLayout)v.findViewById(R.id.rs_no_internet);
        rl_full=(RelativeLayout)v.findViewById(R.id.rl_full);
        if (cd.isConnectingToInternet()) {
            rs_no_internet.setVisibility(View.GONE);
            rl_full.setVisibility(View.VISIBLE);

            // A missing arguments Bundle makes getArguments return null and this line throw, so
            // callers must always set one.
            ocode = this.getArguments().getString("ocode");
            scode = this.getArguments().getString("scode");
            mobilenum = this.getArguments().getString("mobilenum");
            mobile = this.getArguments().getString("mobile");
            // FTT is fixed for this fragment and is the only thing that sets its request apart
            // from the SMS fragment's.
            plan_type = "FTT";
            offer_rcyl_view = (RecyclerView) v.findViewById(R.id.offer_rcyl_view);
            rs_nodatafound=(RelativeLayout)v.findViewById(R.id.rs_nodatafound);
            progressBar=(ProgressBar)v.findViewById(R.id.progressBar);
            progressBar.setVisibility(View.VISIBLE);
            get_plans(ocode, scode, plan_type);
        } else {
            // No request is sent offline, and the list, progress bar and no-data views are never
            // bound.
            rl_full.setVisibility(View.GONE);
            rs_no_internet.setVisibility(View.VISIBLE);
        }

        return v;
    }

    // get plans from server
    public void get_plans(final String ocode, final String scode, final String plan_type)
    {

        // The success listener runs on the main thread with the raw reply text, which is parsed in
        // showJSONforPlans.
        StringRequest request = new StringRequest(Request.Method.POST, ConstValue.JSON_GET_PLANS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
               showJSONforPlans(response);
            }
        },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Guards against a reply that arrives after detachment, when getString and
                        // Toast would have no activity to use.
                        if (getActivity() == null) return;
                        progressBar.setVisibility(View.GONE);
                        rs_nodatafound.setVisibility(View.VISIBLE);
                        Toast.makeText(getActivity(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    }
                })

        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Built when Volley encodes the request, from the final method parameters rather
                // than the same-named fields.
                Map<String, String> params = new HashMap<>();
                params.put(KEY_CODE, ocode);
                params.put(KEY_STATE_CODE, scode);
                params.put(KEY_PLAN_TYPE, plan_type);
                return params;
            }

        };

        // One request queue serves the screen; onDestroy stops it.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(request);
    }

    private void showJSONforPlans(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // Only a success value, compared without case, leads to any view change.
            if (jsonObject.getString("response").equalsIgnoreCase("success")) {
                // A JSON null for data reads back as the text null through getString, so it is
                // handled like an explicit null string.
                if(jsonObject.getString("data").equalsIgnoreCase("null"))
                {
                    progressBar.setVisibility(View.GONE);
                    rs_nodatafound.setVisibility(View.VISIBLE);

                }
                else {
                    progressBar.setVisibility(View.GONE);
                    rs_nodatafound.setVisibility(View.GONE);
                    // Example: two plan objects give arrays of length 2; a plan missing any of the
                    // three keys throws JSONException and goes to the catch.
                    offers = jsonObject.getJSONArray(JSON_ARRAY);
                    offer_detail = new String[offers.length()];
                    offer_amount = new String[offers.length()];
                    offer_validity = new String[offers.length()];

                    for (int i = 0; i < offers.length(); i++) {
                        JSONObject jo = offers.getJSONObject(i);
                        offer_detail[i] = jo.getString("Detail");
                        offer_amount[i] = jo.getString("Amount");
                        offer_validity[i] = jo.getString("Validity");
                    }
                    // The adapter is replaced on each reply and also receives ocode, mobilenum and
                    // mobile for its own use.
                    offerAdapter =new OfferAdapter(getActivity(), offer_detail, offer_amount, offer_validity,ocode,mobilenum,mobile);
                    offer_rcyl_view.setAdapter(offerAdapter);
                    offer_rcyl_view.setLayoutManager(new LinearLayoutManager(getActivity()));

                }

            }
        } catch (JSONException e)
        {
            // A bad body, a missing key or a non-array data value falls through to here, which
            // hides the spinner and shows the no-data panel.
            e.printStackTrace();
            progressBar.setVisibility(View.GONE);
            rs_nodatafound.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers the offline path, where get_plans never created the queue.
        if (requestQueue != null) requestQueue.stop();
    }
}
