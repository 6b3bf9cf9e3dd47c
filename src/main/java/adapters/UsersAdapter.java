/*
 * Lists orders in a RecyclerView, showing the name and total price for each. Tapping a row's card
 * opens CustomerDetails with that order's fields as string extras. The list is held by reference,
 * so changes made to it by the caller appear here after the adapter is notified.
 */
package adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaveto.CustomerDetails;
import com.quaveto.R;

import java.util.ArrayList;

import util.ListModel;

public class UsersAdapter extends RecyclerView.Adapter<UsersAdapter.ViewHolder> {

    private ArrayList<ListModel> orders;
    private Context context;

    public UsersAdapter(Context context, ArrayList<ListModel> orders) {
        this.context = context;
        this.orders = orders;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_merchant, parent, false);
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Final so the click listener can read this order's fields when tapped. The listener is
        // replaced on each bind, so a recycled card always opens its current order.
        final ListModel data = orders.get(position);

        holder.tv_name.setText(data.getName());
        // The total is shown exactly as the model supplies it, with no currency or number
        // formatting applied here.
        holder.tv_total_price.setText(data.getTotal_price());
        holder.card_id.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String orderid = data.getOrder_id();
                String name = data.getName();
                String totalprice = data.getTotal_price();
                String address = data.getAddress();
                String city = data.getCity();
                String pincode = data.getPincode();
                String invoiceno = data.getInvoiceno();
                String orderdate = data.getOrderdate();
                String merchant_id = data.getMerchant_id();

                Intent i = new Intent(context, CustomerDetails.class);

                // CustomerDetails reads these extras by key. "orderid", "totalprice", "invoiceno"
                // and "orderdate" differ from the model's getter names, so both sides must change
                // together.
                i.putExtra("orderid", orderid);
                i.putExtra("name", name);
                i.putExtra("totalprice", totalprice);
                i.putExtra("address", address);
                i.putExtra("city", city);
                i.putExtra("pincode", pincode);
                i.putExtra("invoiceno", invoiceno);
                i.putExtra("orderdate", orderdate);
                i.putExtra("merchant_id", merchant_id);

                // Needed because context may be an application context rather than an Activity,
                // and starting an activity from outside an Activity requires a new task.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);

            }
        });

    }

    @Override
    public int getItemCount() {
        // Bound by the list's current size, so rows removed from the list without a notify call
        // can make onBindViewHolder read past the end.
        return orders.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name, tv_total_price;
        CardView card_id;

        public ViewHolder(View view) {
            super(view);
            card_id = (CardView) view.findViewById(R.id.card_id);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_total_price = (TextView) view.findViewById(R.id.tv_total_price);

        }
    }

}
