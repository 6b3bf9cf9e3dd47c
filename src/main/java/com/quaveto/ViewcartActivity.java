/*
 * onCreate may first append the linked product to the persisted MyCart. It then builds a
 * ViewCartAdapter over the items get_items returns, together with the checkout and empty layouts.
 * A DataSetObserver reruns showTotal whenever the adapter reports a change. showTotal recomputes
 * the total from MyCart's stored items, not from the adapter's list.
 */
package com.quaveto;

import adapters.ViewCartAdapter;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import fragments.MyCart;

import java.util.HashMap;

/**
 * The cart. With flag "linkactivity" it first adds the product a chat link describes (the extras
 * ChatListAdapter sends). It lists MyCart's items; its checkout bar shows the total and opens
 * DiscountActivity with it.
 */
public class ViewcartActivity extends AppCompatActivity {
    MyCart cart;
    TextView tv_cart_total;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewcart);
        cart = new MyCart(this);
        Intent link = getIntent();
        // Adds the link's product only on first creation; a recreated screen has a saved state and
        // does not add it again.
        if (savedInstanceState == null && "linkactivity".equals(link.getStringExtra("flag"))) {
            HashMap<String, String> item = new HashMap<String, String>();
            item.put("id", link.getStringExtra("product_id"));
            item.put("title", link.getStringExtra("title"));
            item.put("image", link.getStringExtra("image"));
            // Quantity and package fields are stored as the strings received; get_order_total
            // parses them later.
            item.put("qty", link.getStringExtra("qty"));
            item.put("package_price", link.getStringExtra("price"));
            item.put("package_discount", link.getStringExtra("discount"));
            item.put("package_gmqty", link.getStringExtra("gmqty"));
            item.put("package_unit", link.getStringExtra("type"));
            item.put("package_properties", link.getStringExtra("package_properties"));
            // "0" selects the first entry of each comma list. Example: price "100, 180", discount
            // "10,0" and qty "2" give 2 × (100 − 10% of 100) = 180.
            item.put("pkg_selected", "0");
            item.put("merchant_id", link.getStringExtra("merchant_id"));
            item.put("category_id", link.getStringExtra("category_id"));
            cart.add_to_cart(item);
        }

        LinearLayout ll_checkout = (LinearLayout) findViewById(R.id.ll_checkout);
        LinearLayout ll_empty = (LinearLayout) findViewById(R.id.ll_empty);
        tv_cart_total = (TextView) findViewById(R.id.tv_cart_total);
        ViewCartAdapter adapter = new ViewCartAdapter(this, cart.get_items(), ll_checkout, ll_empty);
        // A removed item changes the adapter's data: the total follows.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                showTotal();
            }
        });
        ((ListView) findViewById(R.id.lv_cart)).setAdapter(adapter);
        // Sets the starting visibility from the initial item count.
        boolean empty = adapter.getCount() == 0;
        ll_empty.setVisibility(empty ? View.VISIBLE : View.GONE);
        ll_checkout.setVisibility(empty ? View.GONE : View.VISIBLE);
        // The observer fires only on later changes, so the first total is drawn here.
        showTotal();

        findViewById(R.id.btn_checkout).setOnClickListener(v -> {
            Intent discount = new Intent(this, DiscountActivity.class);
            // The total is recomputed at each tap, so it reflects items removed since the screen
            // opened.
            discount.putExtra("ordertotal", cart.get_order_total());
            startActivity(discount);
        });
    }

    void showTotal() {
        // Appends the Double's text to the currency prefix; for example a total of 180 shows as
        // the prefix plus "180.0".
        tv_cart_total.setText(getString(R.string.wallet_rs) + cart.get_order_total());
    }
}
