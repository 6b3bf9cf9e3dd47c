/*
 * Lists discount offers as single-choice rows and works out the discounted total for the offer the
 * user taps. Tapping a row clears every model's checked flag, checks the tapped one and redraws
 * the list. It then fills the caller's cashback and buy-for labels using ordertotal. Tapping the
 * caller's buy layout sends the amounts to CheckoutActivity and finishes the current activity.
 * Both taps first check the connection through ConnectionDetector; when offline they only show a
 * toast.
 */
package adapters;

import Config.ConstValue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaveto.CheckoutActivity;
import com.quaveto.DiscountModel;
import com.quaveto.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import util.ConnectionDetector;
import util.ObjectSerializer;

public class DiscountAdapter extends RecyclerView.Adapter<DiscountAdapter.ViewHolder> {

    Activity activity;
    List<DiscountModel> discounts;
    /**
     * discount holds the chosen percentage, dis the amount taken off ordertotal, and ordertotal2
     * the total after that. All three are set only by a row tap.
     */
    Double discount, ordertotal, dis,ordertotal2;
    String delivery_charge;
    public ConnectionDetector cd;
    TextView tv_buyfor, tv_buyfor_with_border, tv_cashback;
    RelativeLayout rl_buy;
    HashMap<String, String> site_settings;
    public SharedPreferences settings;
    Double ordertotal1;

    public DiscountAdapter(Activity activity, List<DiscountModel> discounts, Double ordertotal, TextView tv_buyfor, TextView tv_buyfor_with_border, TextView tv_cashback, RelativeLayout rl_buy) {
        this.activity = activity;
        this.discounts = discounts;
        this.ordertotal = ordertotal;
        this.tv_buyfor = tv_buyfor;
        this.tv_buyfor_with_border = tv_buyfor_with_border;
        this.tv_cashback = tv_cashback;
        this.rl_buy = rl_buy;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        cd = new ConnectionDetector(activity);
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_discount, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final DiscountModel data = discounts.get(position);
        cd = new ConnectionDetector(activity);
        // Reads a serialized map stored under "site_settings". When the key is absent, the default
        // is a serialized empty map, so the result is an empty map. An IOException is only
        // printed, which leaves the fresh empty map from the line above.
        settings = activity.getSharedPreferences(ConstValue.MAIN_PREF, Context.MODE_PRIVATE);
        site_settings = new HashMap<String, String>();
        try {
            site_settings = (HashMap<String, String>) ObjectSerializer.deserialize(settings.getString("site_settings", ObjectSerializer.serialize(new HashMap<String, String>())));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Offline, the radio still follows the row's flag, and a toast is shown for each row bound.
        if (cd.isConnectingToInternet()) {
            if (data.getisChecked()) {
                holder.rb_discount.setChecked(true);
            } else {
                holder.rb_discount.setChecked(false);
            }
        } else {
            holder.rb_discount.setChecked(data.getisChecked());
            Toast.makeText(activity, activity.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }

        holder.card_id_discount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



                if (cd.isConnectingToInternet()) {
                    // Every model's flag is cleared before the tapped one is set, so after a tap
                    // exactly one row is checked. notifyDataSetChanged then rebinds all rows so
                    // each radio button follows its model's flag.
                    for (int i = 0; i < discounts.size(); i++) {
                        DiscountModel data = discounts.get(i);
                        data.setChecked(false);
                    }
                    data.setChecked(true);
                    notifyDataSetChanged();
                    discount = data.getDiscount_val();
                    // The discount value is treated as a percent. Example: ordertotal 200.0 and a
                    // discount value of 10 give dis 200 * 10 / 100 = 20.0 and ordertotal2 = 180.0.
                    dis = ordertotal * discount / 100;
                    ordertotal2=ordertotal-dis;
                    // The plain buy-for label is hidden. The bordered label, which shows the
                    // reduced total, appears in its place next to the cashback line.
                    tv_buyfor.setVisibility(View.GONE);
                    tv_cashback.setText(activity.getString(R.string.discount_cashback) + dis);
                    tv_buyfor_with_border.setText(activity.getString(R.string.discount_buyfor) + ordertotal2);
                    tv_buyfor_with_border.setVisibility(View.VISIBLE);
                    tv_cashback.setVisibility(View.VISIBLE);

                } else {
                    Toast.makeText(activity, activity.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });


        // rl_buy belongs to the caller, not to a row, so each bind sets this listener again. Every
        // copy reads the same adapter fields, which hold the values from the most recent row tap.
        rl_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (cd.isConnectingToInternet()) {
                    Intent intent = new Intent(activity, CheckoutActivity.class);
                    // The Checkout screen gets both the reduced total and the original total, plus
                    // the amount off and the percentage, as Double extras.
                    intent.putExtra("ordertotal", ordertotal2);
                    intent.putExtra("original_order_total", ordertotal);
                    intent.putExtra("dis", dis);
                    intent.putExtra("discount", discount);
                    intent.putExtra("flag_dis", "Adapter");
                    activity.startActivity(intent);
                    // Finishing here takes the discount screen off the back stack once checkout
                    // has started.
                    activity.finish();

                } else {
                    Toast.makeText(activity, activity.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }

            }
        });

        // The discount value is joined to the flat-cashback string with a space. For example, a
        // value of 5.0 reads "5.0 " followed by that string.
        holder.tv_discount.setText(data.getDiscount_val() + " " + activity.getString(R.string.discount_flat_cashback));

    }


    @Override
    public int getItemCount() {
        return discounts.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        CardView card_id_discount;
        TextView tv_discount;
        RadioButton rb_discount;

        public ViewHolder(View view) {
            super(view);
            card_id_discount = (CardView) view.findViewById(R.id.card_id_discount);
            tv_discount = (TextView) view.findViewById(R.id.tv_discount);
            rb_discount = (RadioButton) view.findViewById(R.id.rb_discount);

        }
    }
}
