/*
 * Fills a ListView with cart rows from a list of string maps. Each row shows the product image,
 * title, unit, quantity-scaled weight and price, and a discounted price where one applies. Package
 * fields arrive as comma-separated strings, and the row's "pkg_selected" index picks one entry
 * from each of those lists. The delete icon removes the item through MyCart, reloads the list from
 * it, shows the empty view when nothing remains and refreshes the rows. The package lists and
 * selected index are instance fields overwritten by every getView call, so they describe only the
 * row built last.
 */
package adapters;

import Config.ConstValue;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaveto.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;

import fragments.MyCart;

import imgLoader.AnimateFirstDisplayListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ViewCartAdapter extends BaseAdapter {

    List<String> package_gmqty;
    /**
     * Holds the package index between getView calls. If a row's "pkg_selected" is not numeric, the
     * value left by the previous row, or 0, is used.
     */
    int package_select = 0;
    TextView txtprice;
    TextView txtqty;
    String pkg_price;
    List<String> package_props;
    List<String> package_unit;
    String package_prop;
    public final String PREFS_NAME = "Products";
    public SharedPreferences settings, settings_product;
    LinearLayout checkout;
    LinearLayout ll_empty;
    private Context context;
    /**
     * Replaced with a fresh list from MyCart after each delete, so it can differ from the list the
     * caller passed in.
     */
    private ArrayList<HashMap<String, String>> postItems;
    DisplayImageOptions options;
    ImageLoaderConfiguration imgconfig;
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    public ViewCartAdapter(Context context,
                           ArrayList<HashMap<String, String>> arraylist, LinearLayout checkout,
                           LinearLayout ll_empty) {
        this.context = context;
        this.checkout = checkout;
        this.ll_empty = ll_empty;

        StorageUtils.getCacheDirectory(context);

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageOnLoading(R.drawable.loading)
                .showImageForEmptyUri(R.drawable.loading)
                .showImageOnFail(R.drawable.loading).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .displayer(new SimpleBitmapDisplayer())
                .imageScaleType(ImageScaleType.EXACTLY);
        options = builder.build();
        imgconfig = new ImageLoaderConfiguration.Builder(this.context).build();
        ImageLoader.getInstance().init(imgconfig);

        postItems = arraylist;

        // Opens the "Products" preferences and the cart preferences named by ConstValue.CART_PREF.
        // Both are private to this app.
        settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        settings_product = context.getSharedPreferences(ConstValue.CART_PREF,
                Context.MODE_PRIVATE);
    }

    @Override
    public int getCount() {
        return postItems.size();
    }

    @Override
    public Object getItem(int position) {
        return postItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when given one. Every view below is therefore reset explicitly,
        // since it may still show another item's state.
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.row_cart, null);
        }
        HashMap<String, String> map = postItems.get(position);

        package_props = string_to_array(postItems.get(position).get(
                "package_properties"));

        package_gmqty = string_to_array(postItems.get(position).get(
                "package_gmqty"));
        package_unit = string_to_array(postItems.get(position).get(
                "package_unit"));

        try {
            package_select = Integer.parseInt(postItems.get(position).get(
                    "pkg_selected"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        List<String> pricebypackage = string_to_array(postItems.get(position)
                .get("package_price"));
        List<String> discountbypackage = string_to_array(postItems.get(position)
                .get("package_discount"));

        @SuppressWarnings("unused")
        MyCart cart = new MyCart(context);

        final int pkg_id = Integer.parseInt(postItems.get(position).get("id"));

        ImageView imgProduct = (ImageView) convertView
                .findViewById(R.id.proimage);
        ImageLoader.getInstance()
                .displayImage(
                        ConstValue.PRO_IMAGE_BIG_PATH
                                + map.get("image"), imgProduct,
                        options, animateFirstListener);
        TextView txtTitle = (TextView) convertView.findViewById(R.id.proTitle);
        txtTitle.setText(map.get("title"));
        txtprice = (TextView) convertView.findViewById(R.id.txtprice);


        int total_qty = Integer.parseInt(map.get("qty"));
        // Price and quantity come from the selected package. For example, with qty "3",
        // package_price "50, 90" and selection 1, the price is 90 and the shown total is 3 × 90 =
        // 270.
        int package_price = Integer.parseInt(pricebypackage.get(package_select));
        String package_discount = discountbypackage.get(package_select);
        int package_gmqt = Integer.parseInt(package_gmqty.get(package_select));
        String package_unit1 = package_unit.get(package_select);
        int price_pkg = (total_qty * package_price);
        txtprice.setText(" " + price_pkg);

        TextView textDiscount = (TextView) convertView.findViewById(R.id.textDiscount);
        // Hidden first so a recycled row does not keep a discount from its previous item. It is
        // shown again below only when a discount exists.
        textDiscount.setVisibility(View.GONE);

        TextView txtUnit = (TextView) convertView.findViewById(R.id.txtunit);
        txtUnit.setText("" + package_unit1);

        TextView txtgm = (TextView) convertView.findViewById(R.id.txtgm);
        // Shows the total amount as qty times the package's unit amount. For example, qty 3 of a
        // 250 GM pack shows 750.
        txtgm.setText("" + Integer.parseInt(map.get("qty"))
                * package_gmqt);

        String s = map.get("unit");

        Log.d("QTY", map.get("qty"));

        TextView textCurrency = (TextView) convertView.findViewById(R.id.textCurrency);
        textCurrency.setText(context.getString(R.string.wallet_rs));
        txtqty = (TextView) convertView.findViewById(R.id.textqty);

        // For gram packs with qty 2 or more, switches the display to kilograms. For example, qty 2
        // × 500 gm gives 1000.0 / 1000 = 1.0 KG. A single pack stays in grams.
        if (package_unit1.equalsIgnoreCase("GM")) {
            if (Integer.parseInt(map.get("qty")) >= 2) {
                Double gmtokg = (double) (Integer.parseInt(map.get("qty")) * package_gmqt);
                txtUnit.setText("KG");
                txtgm.setText("" + gmtokg / 1000);
            }
        }

        // Treats an empty or "0" discount as none. The strike-through is cleared because a
        // recycled row may carry it.
        if (package_discount.equalsIgnoreCase("") || package_discount.equalsIgnoreCase("0")) {

            txtprice.setPaintFlags(txtprice.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));

        } else {

            Double discount = Double.parseDouble(package_discount);
            Double price = Double.parseDouble(String.valueOf(package_price));

            // The discount is a percentage of the unit price, applied before scaling by quantity.
            // For example, 10% of 90 is 9, so 81 × 3 = 243.0 appears beside the struck-through
            // 270.
            Double discount_amount = (discount * price) / 100;
            Double effected_price = price - discount_amount;
            Double value1 = Double.parseDouble(String.valueOf(total_qty));
            effected_price = value1 * effected_price;

            txtprice.setPaintFlags(txtprice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            textDiscount.setVisibility(View.VISIBLE);
            textDiscount.setText(effected_price.toString());


        }

        ImageView imgdelete = (ImageView) convertView
                .findViewById(R.id.imageView1);
        imgdelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MyCart cart = new MyCart(context);
                // Removes by the list index captured when this row was built, then reloads the
                // list from MyCart so the count and rows match what is stored.
                cart.remove_item_cart(position);
                postItems = cart.get_items();
                Log.d("POSTITEMS", String.valueOf(postItems.size()));

                // When the cart becomes empty, the empty view replaces the checkout bar.
                if (postItems.size() == 0) {
                    ll_empty.setVisibility(View.VISIBLE);
                    checkout.setVisibility(View.GONE);
                }
                Toast.makeText(
                        context,
                        context.getResources().getString(
                                R.string.viewcartadapter_product_removed),
                        Toast.LENGTH_SHORT).show();
                // Rebuilds the visible rows against the reloaded list, so positions shift down
                // after a removal.
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    /**
     * Splits on commas and trims the spaces around each one. For example, "100 , 200,300" becomes
     * ["100", "200", "300"]. The returned list is fixed-size, so entries cannot be added or
     * removed.
     */
    public List<String> string_to_array(String pkg) {
        return Arrays.asList(pkg.split("\\s*,\\s*"));
    }

}
