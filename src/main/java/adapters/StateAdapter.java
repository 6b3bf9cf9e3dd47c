/*
 * Shows a fixed list of region names in a RecyclerView. When a row's card is tapped and a
 * connection is available, it opens OfferActivity with the four strings given to the constructor
 * plus the tapped region's code, then finishes the current activity. The names in states and the
 * codes in state_codes are parallel arrays, so index i of one matches index i of the other.
 * Without a connection, a tap only shows a short toast.
 */
package adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quaveto.OfferActivity;
import com.quaveto.R;

import util.ConnectionDetector;

public class StateAdapter extends RecyclerView.Adapter<StateAdapter.ViewHolder> {

    Activity context;
    public ConnectionDetector cd;
    /**
     * Display names. Each must stay at the same index as its code in state_codes, because a row
     * shows states[position] and sends state_codes[position]; inserting a name without its code
     * shifts every later row onto the wrong code.
     */
    String[] states = {"Andhra Pradesh", "Assam",
            "Bihar & Jharkhand", "Chennai", "Delhi/NCR", "Gujarat",
            "Haryana", "Himachal Pradesh", "Jammu & Kashmir",
            "Karnataka", "Kerala", "Kolkata", "Mumbai",
            "North East", "Orissa", "Punjab", "Rajasthan",
            "Tamil Nadu", "Uttar Pradesh (E)", "Uttar Pradesh (W)",
            "West Bengal", "Maharashtra", "Madhya Pradesh",};
    String[] state_codes = {"5", "19", "17", "23", "1", "8", "16", "21", "22",
            "7", "14", "3", "2", "20", "18", "15", "13", "6", "9", "11", "12",
            "4", "10"};
    /**
     * Passed through unchanged to OfferActivity as the extras "code", "ocode", "mobilenum" and
     * "mobile".
     */
    String code, ocode, mobilenum, mobile;

    public StateAdapter(Activity context, String code, String ocode,
                        String mobilenum, String mobile) {
        this.context = context;
        this.code = code;
        this.ocode = ocode;
        this.mobilenum = mobilenum;
        this.mobile = mobile;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.row_state, parent, false);
        cd = new ConnectionDetector(context);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // The detector is recreated on every bind and stored in the shared field, and the click
        // listener reads that field at click time rather than keeping its own copy.
        cd = new ConnectionDetector(context);
        holder.tv_state.setText(states[position]);
        holder.card_id_state.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (cd.isConnectingToInternet()) {
                    Intent intent = new Intent(context, OfferActivity.class);
                    intent.putExtra("code", code);
                    intent.putExtra("ocode", ocode);
                    // position is captured when the row is bound. The code sent is the one at that
                    // index, for example position 4 sends "1".
                    intent.putExtra("scode", state_codes[position]);
                    intent.putExtra("mobilenum", mobilenum);
                    intent.putExtra("mobile", mobile);
                    context.startActivity(intent);
                    // Finishing removes this screen from the back stack, so going back from the
                    // offer screen skips this list.
                    context.finish();
                } else {
                    Toast.makeText(context,
                            context.getString(R.string.no_internet),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count comes from state_codes, so states must have at least as many entries or
        // binding the last rows throws an index error.
        return state_codes.length;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        CardView card_id_state;
        TextView tv_state;

        public ViewHolder(View itemView) {
            super(itemView);
            card_id_state = (CardView) itemView.findViewById(R.id.card_id_state);
            tv_state = (TextView) itemView.findViewById(R.id.txt_state);

        }
    }
}
