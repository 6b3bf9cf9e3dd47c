/*
 * Binds passbook transactions, held as parallel string arrays, to RecyclerView rows inflated from
 * the row_passbook layout. Index i across all the arrays describes one transaction.
 * onCreateViewHolder inflates a row and its ViewHolder caches the child views. onBindViewHolder
 * then fills those views for a position and picks the sign shown beside the amount from the
 * transaction type code.
 */
package adapters;

import android.app.Activity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaveto.R;

import util.ConnectionDetector;

public class PassbookAdapter extends RecyclerView.Adapter<PassbookAdapter.ViewHolder> {

    Activity context;
    public ConnectionDetector cd;
    /**
     * The six arrays are parallel: entry i of each belongs to the same transaction.
     */
    String[] trans_type_name;
    String[] trans_time;
    String[] trans_title;
    String[] trans_detail;
    String[] amount;
    String[] trans_type;

    public PassbookAdapter(Activity context, String[] trans_type_name, String[] trans_time, String[] trans_title, String[] trans_detail, String[] amount, String[] trans_type) {
        this.context = context;
        this.trans_type_name = trans_type_name;
        this.trans_time = trans_time;
        this.trans_title = trans_title;
        this.trans_detail = trans_detail;
        this.amount = amount;
        this.trans_type = trans_type;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        cd = new ConnectionDetector(context);

        // create a new view
        View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_passbook, parent, false);

        ViewHolder viewHolder = new ViewHolder(itemLayoutView);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        cd = new ConnectionDetector(context);
        holder.tv_title.setText(trans_title[position]);
        holder.tv_amount.setText(amount[position]);
        holder.tv_detail.setText(trans_detail[position]);
        holder.tv_date.setText(trans_time[position]);

        // Type code 1 shows a minus, and codes 2 and 3 show a plus. For example, trans_type
        // {"1","3"} renders the rows as "-" and "+". Any other code leaves the sign text
        // untouched, so a recycled row keeps the sign it showed before. A null entry throws
        // NullPointerException here.
        if (trans_type[position].equalsIgnoreCase("1")) {
            holder.tv_add_minus.setText("-");
        } else if (trans_type[position].equalsIgnoreCase("2")) {
            holder.tv_add_minus.setText("+");
        } else if (trans_type[position].equalsIgnoreCase("3")) {
            holder.tv_add_minus.setText("+");
        }
        holder.tv_title.setText(trans_title[position]);

    }

    @Override
    public int getItemCount() {
        // Row count comes from trans_type alone, so every other array must be at least this long
        // or binding throws ArrayIndexOutOfBoundsException. For example, five types with four
        // amounts fails when row 4 is bound.
        return trans_type.length;
    }

    /**
     * Looks up each child view once per inflated row, so binding only sets text and never searches
     * the layout again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        CardView cv_passbook;
        TextView tv_title, tv_add_minus, tv_amount, tv_detail, tv_date;

        public ViewHolder(View itemLayoutView) {

            super(itemLayoutView);
            cv_passbook = (CardView) itemLayoutView.findViewById(R.id.cv_passbook);
            tv_title = (TextView) itemLayoutView.findViewById(R.id.tv_title);
            tv_add_minus = (TextView) itemLayoutView.findViewById(R.id.tv_add_minus);
            tv_amount = (TextView) itemLayoutView.findViewById(R.id.tv_amount);
            tv_detail = (TextView) itemLayoutView.findViewById(R.id.tv_detail);
            tv_date = (TextView) itemLayoutView.findViewById(R.id.tv_date);


        }
    }
}
