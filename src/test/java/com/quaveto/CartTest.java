/*
 * Tests the shopping flow end to end against a stub server: product links fill the cart, the cart
 * list shows prices and totals, the discount screen picks a cashback tier, the checkout form
 * validates its fields, and the payment screen places or withholds the order. Each test starts
 * from a server from TestSupport and a logged-in client, with site settings serialized into the
 * main shared preferences. Helpers chain the steps: twoProducts fills the cart, checkout fills the
 * form, and pay drives the payment and gateway activities and feeds the gateway's result back by
 * hand. The static paid flag on the gateway activity decides the payment outcome, so it is reset
 * after every test.
 */
package com.quaveto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.payu.payuui.Activity.PayUBaseActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import Config.ConstValue;
import backend.StubServer;
import fragments.MyCart;
import util.ObjectSerializer;

@RunWith(RobolectricTestRunner.class)
public class CartTest {

    /**
     * Stub backend for this test; its db holds the orders and products JSON arrays that the
     * assertions read and change.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        TestSupport.loggedInAs("2", "Asha Rao", "9876543210", "1");
        HashMap<String, String> site = new HashMap<String, String>();
        site.put("max_purchase_order", "500");
        site.put("delivery_charge", "30");
        // A throwaway activity only gives access to the app's shared preferences; the settings map
        // is stored serialized under site_settings, and commit writes it at once, before any
        // screen reads it.
        Robolectric.buildActivity(Activity.class).get().getSharedPreferences(ConstValue.MAIN_PREF, Context.MODE_PRIVATE)
                .edit().putString("site_settings", ObjectSerializer.serialize(site)).commit();
    }

    @After
    public void tearDown() {
        // The paid flag is static, so it would leak into later tests without this reset; each test
        // that needs a paid gateway sets it again.
        PayUBaseActivity.setPaid(false);
    }

    /** A product link as ChatListAdapter sends it to ViewcartActivity. */
    private static ViewcartActivity link(String id, String title, String price, String dis, String gmqty, String qty, String category) {
        Intent send = new Intent().putExtra("price", price).putExtra("gmqty", gmqty).putExtra("qty", qty)
                .putExtra("discount", dis).putExtra("title", title).putExtra("image", title + ".png")
                .putExtra("currency", "INR").putExtra("category_id", category).putExtra("merchant_id", "3")
                .putExtra("type", "GM").putExtra("product_id", id).putExtra("totalprice", price)
                .putExtra("package_properties", gmqty + " GM").putExtra("flag", "linkactivity");
        // setup runs the full lifecycle, and each call adds one product to the same stored cart,
        // so successive links add up in one cart.
        return Robolectric.buildActivity(ViewcartActivity.class, send).setup().get();
    }

    /** Tomatoes (500 GM at 40 less 10%) and two packs of paneer (200 GM at 90): 36 + 180. */
    private static ViewcartActivity twoProducts() {
        // Both links go into the same cart; only the second activity is returned, and it shows
        // both rows.
        link("11", "Tomatoes", "40", "10", "500", "1", "1");
        return link("13", "Paneer", "90", "0", "200", "2", "3");
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * Idling the main looper lets the ListView lay out its rows first; getChildAt counts only rows
     * that are laid out, which here means all of them.
     */
    private static View row(Activity activity, int position) {
        ListView list = (ListView) activity.findViewById(R.id.lv_cart);
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(position);
    }

    @Test
    public void linkedProductLandsInTheCartWithItsPriceDiscountAndUnit() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btn_cart).performClick();
        // The cart is started from the intent the home button sent, before any product was added,
        // so it shows the empty view.
        ViewcartActivity empty = Robolectric.buildActivity(ViewcartActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.ll_empty).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.ll_checkout).getVisibility());

        ViewcartActivity cart = twoProducts();
        // Showing the rows announces no change of the data.
        final int[] changes = {0};
        ListView list = (ListView) cart.findViewById(R.id.lv_cart);
        // Counts onChanged calls, so the test can tell whether building the rows calls
        // notifyDataSetChanged.
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        // Forces every row to be rebuilt, so the count below covers a full redraw.
        list.invalidateViews();
        View tomatoes = row(cart, 0), paneer = row(cart, 1);
        assertEquals(0, changes[0]);
        assertEquals("Tomatoes", text(tomatoes, R.id.proTitle));
        assertEquals(" 40", text(tomatoes, R.id.txtprice));
        // The list price is struck through because a discount applies: 40 less 10% gives the 36.0
        // that is shown next to it.
        assertTrue((((TextView) tomatoes.findViewById(R.id.txtprice)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("36.0", text(tomatoes, R.id.textDiscount));
        assertEquals("500 GM", text(tomatoes, R.id.txtgm) + " " + text(tomatoes, R.id.txtunit));
        assertEquals(" 180", text(paneer, R.id.txtprice));
        // With a 0 discount the discounted price is hidden. The paneer price is 90 × 2 packs =
        // 180, and its weight is 2 × 200 GM = 400 GM, shown as 0.4 KG.
        assertEquals(View.GONE, paneer.findViewById(R.id.textDiscount).getVisibility());
        assertEquals("0.4 KG", text(paneer, R.id.txtgm) + " " + text(paneer, R.id.txtunit));
        // 36 + 180 = 216; the cart total is a double, hence the trailing .0.
        assertEquals("Rs. 216.0", text(cart, R.id.tv_cart_total));

        cart.findViewById(R.id.btn_checkout).performClick();
        // Checkout passes the cart total as the ordertotal extra, compared exactly.
        assertEquals(216.0, shadowOf(cart).getNextStartedActivity().getDoubleExtra("ordertotal", 0), 0);
    }

    @Test
    public void removedItemsLeaveTheCartAndTheTotalFollows() throws Exception {
        ViewcartActivity cart = twoProducts();
        // imageView1 in a row is its remove button; the tomatoes row goes first, so the paneer row
        // moves to position 0.
        row(cart, 0).findViewById(R.id.imageView1).performClick();
        assertEquals(cart.getString(R.string.viewcartadapter_product_removed), ShadowToast.getTextOfLatestToast());
        assertEquals("Rs. 180.0", text(cart, R.id.tv_cart_total));
        assertEquals("Paneer", text(row(cart, 0), R.id.proTitle));
        // The stored cart shrinks too, not only the list, as a fresh MyCart shows.
        assertEquals(1, new MyCart(cart).get_items().size());

        row(cart, 0).findViewById(R.id.imageView1).performClick();
        // Removing the last item leaves a 0.0 total and swaps the checkout bar for the empty view.
        assertEquals("Rs. 0.0", text(cart, R.id.tv_cart_total));
        assertEquals(View.VISIBLE, cart.findViewById(R.id.ll_empty).getVisibility());
        assertEquals(View.GONE, cart.findViewById(R.id.ll_checkout).getVisibility());
    }

    private static DiscountActivity discounts(double total) {
        return Robolectric.buildActivity(DiscountActivity.class, new Intent().putExtra("ordertotal", total)).setup().get();
    }

    @Test
    public void aCashbackTierIsChosenAndCheckoutGetsTheLowerTotal() throws Exception {
        DiscountActivity discount = discounts(216.0);
        final RecyclerView tiers = (RecyclerView) discount.findViewById(R.id.recycler_discount_view);
        // Tiers load asynchronously from the stub server; the test waits until both rows are
        // bound.
        TestSupport.waitFor(() -> tiers.getChildCount() == 2);
        assertEquals("Buy for 216.0", text(discount, R.id.tv_buyfor));
        View ten = tiers.getChildAt(1);
        assertEquals("10.0 Flat cashback ", text(ten, R.id.tv_discount));
        // Choosing the 10.0 tier on a 216.0 total gives a 21.6 cashback (216 × 10 / 100), so the
        // price drops to 216 − 21.6 = 194.4.
        ten.performClick();
        TestSupport.settle();
        assertTrue(((RadioButton) tiers.getChildAt(1).findViewById(R.id.rb_discount)).isChecked());
        assertEquals("Cashback 21.6", text(discount, R.id.tv_cashback));
        assertEquals("Buy for 194.4", text(discount, R.id.tv_buyfor_with_border));

        discount.findViewById(R.id.rl_buy).performClick();
        Intent checkout = shadowOf(discount).getNextStartedActivity();
        // The 1e-9 tolerance absorbs double rounding in 216 − 21.6; the tier value is passed as
        // discount and the cashback as dis.
        assertEquals(194.4, checkout.getDoubleExtra("ordertotal", 0), 1e-9);
        assertEquals(21.6, checkout.getDoubleExtra("dis", 0), 1e-9);
        assertEquals(10.0, checkout.getDoubleExtra("discount", 0), 0);
        CheckoutActivity form = Robolectric.buildActivity(CheckoutActivity.class, checkout).setup().get();
        assertEquals("Rs. 194.4", text(form, R.id.tv_checkout_total));
    }

    @Test
    public void aTotalNoTierCoversIsBoughtAtFullPrice() throws Exception {
        final DiscountActivity discount = discounts(50.0);
        // 50.0 falls under every tier, so the no-offer view appears and the full amount is passed
        // on.
        TestSupport.waitFor(() -> discount.findViewById(R.id.rs_no_offer_found).getVisibility() == View.VISIBLE);
        assertEquals("Buy for 50.0", text(discount, R.id.tv_buyfor));
        discount.findViewById(R.id.rl_buy).performClick();
        assertEquals(50.0, shadowOf(discount).getNextStartedActivity().getDoubleExtra("ordertotal", 0), 0);
    }

    /** Fills the checkout form, but for the fields given as null. */
    private static CheckoutActivity checkout(String name, String city) {
        // ordertotal and dis are boxed nulls, as after a purchase with no discount step; the form
        // must then fall back to original_order_total, and pay checks that 216.0 reaches the next
        // screen.
        Intent intent = new Intent().putExtra("original_order_total", 216.0).putExtra("ordertotal", (Double) null)
                .putExtra("dis", (Double) null);
        CheckoutActivity form = Robolectric.buildActivity(CheckoutActivity.class, intent).setup().get();
        // The values follow the order of CheckoutActivity.FIELDS: name, phone, email, address,
        // city and pincode; an empty string makes that field count as unfilled.
        String[] values = {name, "9876543210", "asha@quaveto.test", "4 Park Street", city, "560002"};
        for (int i = 0; i < values.length; i++) {
            ((EditText) form.findViewById(CheckoutActivity.FIELDS[i])).setText(values[i]);
        }
        form.findViewById(R.id.btn_place_order).performClick();
        return form;
    }

    @Test
    public void checkoutWithAnEmptyFieldGoesNowhere() throws Exception {
        CheckoutActivity form = checkout("Asha Rao", "");
        assertEquals(form.getString(R.string.checkout_fill_all), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    /** Checks out the two products at full price; PayU answers as set. */
    private PayUBizPayment pay() throws Exception {
        twoProducts();
        // The form must start the payment screen with the cart's merchant and its 216.0 total,
        // both as a double and as a string.
        Intent intent = shadowOf(checkout("Asha Rao", "Bengaluru")).getNextStartedActivity();
        assertEquals("placeorder", intent.getStringExtra("flag"));
        assertEquals(216.0, intent.getDoubleExtra("final_total_price", 0), 0);
        assertEquals("3", intent.getStringExtra("merchant_id"));
        assertEquals("216.0", intent.getStringExtra("merchant_total"));
        final PayUBizPayment payu = Robolectric.buildActivity(PayUBizPayment.class, intent).setup().get();
        // The payment screen loads commission_value from the server and then starts the gateway;
        // both must have happened before the gateway intent is read.
        TestSupport.waitFor(() -> payu.commission_value != null && shadowOf(payu).peekNextStartedActivity() != null);
        Intent sdk = shadowOf(payu).getNextStartedActivity();
        final PayUBaseActivity gateway = Robolectric.buildActivity(PayUBaseActivity.class, sdk).setup().get();
        // The gateway activity finishes on its own, with a result that depends on the static paid
        // flag.
        TestSupport.waitFor(gateway::isFinishing);
        // Robolectric does not pass activity results between built activities, so the gateway's
        // result code and intent are given to the payment screen by hand.
        shadowOf(payu).receiveResult(sdk, shadowOf(gateway).getResultCode(), shadowOf(gateway).getResultIntent());
        return payu;
    }

    private int cartSize() {
        // A fresh MyCart reads the stored cart, so this reports what the payment flow left behind.
        return new MyCart(Robolectric.buildActivity(Activity.class).get()).get_items().size();
    }

    @Test
    public void unpaidCheckoutPlacesNothing() throws Exception {
        PayUBizPayment payu = pay();
        // An unpaid gateway result ends the payment screen with a toast, keeps both items in the
        // cart and stores no order.
        assertEquals(payu.getString(R.string.could_not_receive_data), ShadowToast.getTextOfLatestToast());
        assertTrue(payu.isFinishing());
        TestSupport.settle();
        assertEquals(2, cartSize());
        assertEquals(0, server.db.getJSONArray("orders").length());
    }

    @Test
    public void paidCheckoutStoresTheOrderEmptiesTheCartAndCompletes() throws Exception {
        PayUBaseActivity.setPaid(true);
        final PayUBizPayment payu = pay();
        TestSupport.waitFor(() -> payu.isFinishing());
        // A paid result stores the order, clears the cart and opens the completion screen.
        assertEquals(CompleteOrderActivity.class.getName(), shadowOf(payu).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, cartSize());

        JSONArray orders = server.db.getJSONArray("orders");
        assertEquals(1, orders.length());
        JSONObject order = orders.getJSONObject(0);
        // The order's fields are joined into one string so one assertion checks them all against
        // the merchant, form values and total.
        assertEquals("3 Asha Rao 4 Park Street Bengaluru 560002 216.0", order.getString("merchant_id") + " " + order.getString("name")
                + " " + order.getString("address") + " " + order.getString("city") + " " + order.getString("pincode")
                + " " + order.getString("total_price"));
        // Tomatoes: one 500 GM pack keeps its quantity; paneer's two packs go as 0.4 KG.
        assertEquals("[{\"product_id\":\"11\",\"title\":\"Tomatoes\",\"qty\":\"500.0\",\"gmqty\":\"500\",\"type\":\"GM\",\"price\":\"36.0\",\"commission_price\":\"32.4\"},"
                + "{\"product_id\":\"13\",\"title\":\"Paneer\",\"qty\":\"0.4\",\"gmqty\":\"0.2\",\"type\":\"KG\",\"price\":\"90.0\",\"commission_price\":\"85.5\"}]",
                order.getJSONArray("items").toString());
    }

    @Test
    public void aRefusedOrderShowsTheServersErrorAndKeepsTheCart() throws Exception {
        PayUBaseActivity.setPaid(true);
        // Removes the third product from the stub's catalogue, so the server refuses the order;
        // the test waits for the toast that names product 13.
        server.db.getJSONArray("products").remove(2);
        final PayUBizPayment payu = pay();
        TestSupport.waitFor(() -> "Product 13 is no longer sold".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The refused order stops the flow: no completion screen, and the cart keeps both items.
        assertNull(shadowOf(payu).getNextStartedActivity());
        assertEquals(2, cartSize());
        assertEquals(0, server.db.getJSONArray("orders").length());
    }

    @Test
    public void aFailedDiscountRequestIsToldAndBoughtAtFullPrice() throws Exception {
        // The stub server fails the discount request; the screen must hide its progress bar, show
        // a toast and the no-offer view, and still sell at 216.0.
        server.fail(ConstValue.JSON_GET_DISCOUNT_ON_TOTAL_AMOUNT);
        final DiscountActivity discount = discounts(216.0);
        TestSupport.waitFor(() -> discount.findViewById(R.id.progressBar_offers).getVisibility() == View.GONE);
        assertEquals(discount.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, discount.findViewById(R.id.rs_no_offer_found).getVisibility());
        discount.findViewById(R.id.rl_buy).performClick();
        assertEquals(216.0, shadowOf(discount).getNextStartedActivity().getDoubleExtra("ordertotal", 0), 0);
    }

    @Test
    public void anOrderTheServerFailsIsNotShownAsPlaced() throws Exception {
        PayUBaseActivity.setPaid(true);
        // Here the order request itself fails after a paid result: the generic error toast shows,
        // and the cart keeps both items.
        server.fail(ConstValue.JSON_ADD_ORDER);
        final PayUBizPayment payu = pay();
        final String failed = payu.getString(R.string.something_went_wrong);
        TestSupport.waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(payu).getNextStartedActivity());
        assertEquals(2, cartSize());
    }
}
