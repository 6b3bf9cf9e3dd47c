/*
 * Shows an order's line items from parallel string arrays, one row per product, followed by one
 * extra row holding the order total. Index i of product_list, price_list, qty_list, type_list and
 * gmqty_list all describe the same item, so the arrays are read together by position. The numeric
 * arrays go through Double.parseDouble, which throws NumberFormatException on text that is not a
 * number. Each item's amount is qty / gmqty * price, and the total row sums that amount over every
 * entry of price_list.
 */
package adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaveto.R;

public class MOrderDetailAdapter extends BaseAdapter {
    private Context context;
    private String product_list[];
    private String price_list[];
    private String qty_list[];
    private String type_list[];
    private String gmqty_list[];

    float total_price = 0;

    public MOrderDetailAdapter(Context c, String[] product_list, String price_list[], String qty_list[], String type_list[], String gmqty_list[]) {

        this.product_list = product_list;
        this.price_list = price_list;
        this.qty_list = qty_list;
        this.type_list = type_list;
        this.gmqty_list = gmqty_list;

        this.context = c;
    }

    // one extra row at the end holds the order total
    @Override
    public int getCount() {
        return product_list.length + 1;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled convertView is filled anew like a fresh one.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_detailed_list, null);
        }

            // Every row layout contains both the item block and the total block. The branches
            // below show one block and hide the other on every call, because a recycled view still
            // carries the visibility left by its last use.
            LinearLayout total_block = (LinearLayout) convertView.findViewById(R.id.total_block);
            LinearLayout ll_item_id = (LinearLayout) convertView.findViewById(R.id.ll_item_id);

            // A position equal to product_list.length is the appended total row. Every lower
            // position is an item.
            if (product_list.length == position) {
                TextView total_text = (TextView) convertView.findViewById(R.id.tv_total_id);
                TextView total_price_total = (TextView) convertView.findViewById(R.id.tv_total_sum_id);
                 float total_sum = 0f;

                for (int i = 0; i < price_list.length; i++) {

                  // Example: qty "500", gmqty "1000" and price "40" add 500 / 1000 * 40 = 20.0.
                  // The running sum is held as a float, so long sums can lose some precision.
                  total_sum=total_sum + (float) (Double.parseDouble(qty_list[i]) / Double.parseDouble(gmqty_list[i]) * Double.parseDouble(price_list[i]));

                }
                total_price_total.setText("" + total_sum);
                total_block.setVisibility(View.VISIBLE);
                ll_item_id.setVisibility(View.GONE);
            } else {
                TextView product = (TextView) convertView.findViewById(R.id.tv_product_detail);
                TextView unit_price = (TextView) convertView.findViewById(R.id.tv_unit_price_detail);
                TextView unit = (TextView) convertView.findViewById(R.id.tv_unit_detail);
                TextView price_total = (TextView) convertView.findViewById(R.id.tv_total_detail);

                product.setText(product_list[position]);
                // Shows the price per gmqty units. Example: price "40", gmqty "1000" and type "g"
                // show "40/1000 g".
                unit_price.setText(price_list[position] + "/"  + gmqty_list[position] + " " + type_list[position]);
                unit.setText(qty_list[position] + " " + type_list[position]);

                // This uses the same qty / gmqty * price formula as the total row, so the item
                // amounts add up to the figure shown in the last row.
                price_total.setText("" + (float) ((Double.parseDouble(qty_list[position]) / Double.parseDouble(gmqty_list[position])) * Double.parseDouble(price_list[position])));
                ll_item_id.setVisibility(View.VISIBLE);
                total_block.setVisibility(View.GONE);

            }
            Log.d("total_price1", "" + total_price);
        return convertView;

    }
}
