/*
 * Lists recharge plans from three parallel arrays (detail, amount and validity). When a plan's
 * card is tapped while online, RechargeActivity is reopened with that plan's amount. The operator
 * code and both mobile strings given at construction go into every intent unchanged, along with
 * flag "1". The row count comes from offer_detail, and the amount and validity arrays are read at
 * the same index.
 */
package adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.quaveto.R;
import com.quaveto.RechargeActivity;

import util.ConnectionDetector;

public class OfferAdapter extends RecyclerView.Adapter<OfferAdapter.ViewHolder> {
    Activity context;
    String offer_detail[], offer_amount[], offer_validity[],ocode;
    String mobilenum,mobile;
    public ConnectionDetector cd;
    public OfferAdapter(Activity context, String offer_detail[], String offer_amount[], String offer_validity[],String ocode,String mobilenum,String mobile) {
        this.context = context;
        this.offer_detail = offer_detail;
        this.offer_amount = offer_amount;
        this.offer_validity = offer_validity;
        this.ocode = ocode;
        this.mobilenum=mobilenum;
        this.mobile=mobile;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // cd is rebuilt on both create and bind. The click listeners read the field, so they use
        // whichever detector was built last.
        cd=new ConnectionDetector(context);
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_offer_detail, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        cd=new ConnectionDetector(context);
        holder.tv_detail_offer.setText(offer_detail[position]);
        holder.tv_price_offer.setText(offer_amount[position]);
        holder.tv_validity_offer.setText(offer_validity[position]);

        holder.card_id_offer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cd.isConnectingToInternet()) {
                    // The RechargeActivity reached through its static activity field is finished
                    // first, then a new one is started with the chosen plan, and then this list
                    // activity finishes too.
                    RechargeActivity.activity.finish();
                    Intent enter_amount = new Intent(context, RechargeActivity.class);
                    // The amount string at the tapped index is passed as it is, without being
                    // parsed.
                    enter_amount.putExtra("amount",offer_amount[position]);
                    enter_amount.putExtra("ocode", ocode);
                    enter_amount.putExtra("mobilenum", mobilenum);
                    enter_amount.putExtra("mobile", mobile);
                    enter_amount.putExtra("flag", "1");
                    // setFlags replaces any earlier flags, and addFlags then adds SINGLE_TOP. With
                    // CLEAR_TOP, an instance of RechargeActivity still in the task is brought to
                    // the top and receives the intent, instead of a second copy being stacked.
                    enter_amount.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    enter_amount.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(enter_amount);
                    context.finish();
                } else {
                    Toast.makeText(context, context.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return offer_detail.length;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        CardView card_id_offer;
        TextView tv_detail_offer, tv_validity_offer, tv_price_offer;
        ImageButton ib_prce_offer;

        public ViewHolder(View view) {
            super(view);
            card_id_offer = (CardView) view.findViewById(R.id.card_id_offer);
            tv_detail_offer = (TextView) view.findViewById(R.id.tv_detail_offer);
            tv_validity_offer = (TextView) view.findViewById(R.id.tv_validity_offer);
            tv_price_offer = (TextView) view.findViewById(R.id.tv_price_offer);
            ib_prce_offer = (ImageButton) view.findViewById(R.id.ib_prce_offer);

        }
    }
}
