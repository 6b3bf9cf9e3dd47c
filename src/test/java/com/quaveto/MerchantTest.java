/*
 * Exercises the merchant side and the shared notification list: merchant login routing, chat with
 * clients and with support over Firebase, the merchant's orders and their detail screen, and the
 * empty and failed states. Each test seeds its data first, through Firebase paths, the stub
 * server's db or an order posted with Common. It then reaches a screen through merchantHome, which
 * logs in via LoginActivity, or by building an activity from an Intent after loggedInAs. The
 * helper next checks which activity a screen started and builds it from that same Intent, so
 * extras carry across. Results that arrive later are awaited with TestSupport.waitFor before any
 * view is read.
 */
package com.quaveto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import Config.ConstValue;
import adapters.ChatListData;
import backend.StubServer;
import util.Common;
import util.ObjectSerializer;

@RunWith(RobolectricTestRunner.class)
public class MerchantTest {
    /**
     * Kept from setUp so tests can seed server.db, make an endpoint fail and read back the last
     * notification it recorded.
     */
    StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
    }

    /**
     * Reads a TextView's current text, found by id anywhere under parent, either a list row or a
     * whole window.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Building from the started Intent rather than a fresh one is what passes on extras such as
     * merchant_id and orderid; the assertion fails the test if a different screen was started.
     */
    private static <T extends Activity> T next(Activity from, Class<T> kind) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(kind.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(kind, intent).setup().get();
    }

    /** Logs in through LoginActivity, which routes a merchant to its home. */
    private static MerchantActivity merchantHome(String mobile, String password) throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edit_mobile)).setText(mobile);
        ((EditText) login.findViewById(R.id.edit_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        // A merchant login also ends by finishing the login screen, so the same wait as for a
        // client login applies.
        TestSupport.waitFor(login::isFinishing);
        return next(login, MerchantActivity.class);
    }

    @Test
    public void theMerchantRepliesToAClientWhoWroteToItsStore() throws Exception {
        // This entry puts client 2 into merchant 3's client list, and the message under
        // chat/3/chat/2 is the thread that row opens.
        FirebaseDatabase.getInstance().getReference("chat_list/3/2").setValue(new ChatListData("Asha Rao", "2", "gcm-client-2", "1"));
        TestSupport.chatMessage("chat/3/chat/2/chat_content/1767261600", "Any paneer today?", "1", "2026-01-01 10:00:00");
        MerchantActivity home = merchantHome("9123456780", "ravi1234");
        final RecyclerView clients = (RecyclerView) home.findViewById(R.id.rv_chat_list_with_clients);
        // The list fills from Firebase after the home is shown, so the row is awaited, not read
        // straight away.
        TestSupport.waitFor(() -> clients.getChildCount() == 1);
        assertEquals("Asha Rao", text(clients.getChildAt(0), R.id.tv_chat_name));

        clients.getChildAt(0).performClick();
        // Tapping the client row starts the chat, and going through next gives it the row's
        // extras.
        ChatWithMerchant chat = next(home, ChatWithMerchant.class);
        final RecyclerView thread = (RecyclerView) chat.findViewById(R.id.char_recycler_view);
        TestSupport.waitFor(() -> thread.getChildCount() == 1);
        // The client's message is drawn on the left, under the name from the chat_list entry.
        assertEquals("Asha Rao: Any paneer today?", text(thread.getChildAt(0), R.id.tv_left_name) + ": " + text(thread.getChildAt(0), R.id.tv_left));
        // The reply is sent through the chat screen's own input, and the thread is expected to
        // grow from one row to two.
        TestSupport.send(chat, "Yes, 200 g packs");
        TestSupport.waitFor(() -> thread.getChildCount() == 2);
        // The merchant's own message is drawn on the right, under the store name.
        assertEquals("Fresh Mart: Yes, 200 g packs", text(thread.getChildAt(1), R.id.tv_right_name) + ": " + text(thread.getChildAt(1), R.id.tv_right));
        // Sending also records a notification: the latest one is addressed to user 2, the client,
        // and titled with the store name.
        JSONObject notification = TestSupport.lastNotification(server, 1);
        assertEquals("2|Fresh Mart", notification.getString("user_id") + "|" + notification.getString("title"));

        // The client's thread with the store, with the categories the client's chat screen keeps.
        TestSupport.loggedInAs("2", "Asha Rao", "9876543210", "1");
        HashMap<String, String> dairy = new HashMap<String, String>();
        dairy.put("id", "3");
        dairy.put("name", "Dairy");
        chat.getSharedPreferences(ConstValue.MAIN_PREF, Context.MODE_PRIVATE).edit()
                .putString("categoryname", ObjectSerializer.serialize(new ArrayList<HashMap<String, String>>(Arrays.asList(dairy)))).commit();
        // flag customer and the merchant extras open the same ChatWithMerchant class from the
        // client's side, with merchant 3 as the other party.
        Intent customer = new Intent(RuntimeEnvironment.getApplication(), ChatWithMerchant.class).putExtra("flag", "customer")
                .putExtra("merchant_id", "3").putExtra("store_name", "Fresh Mart").putExtra("position", 1);
        ChatWithMerchant client = Robolectric.buildActivity(ChatWithMerchant.class, customer).setup().get();
        final RecyclerView clientThread = (RecyclerView) client.findViewById(R.id.char_recycler_view);
        // Waiting on the second row's text, not only the row count, makes sure the reply has
        // landed in its place; from this side it shows on the left, named after the store.
        TestSupport.waitFor(() -> clientThread.getChildCount() == 2 && text(clientThread.getChildAt(1), R.id.tv_left).equals("Yes, 200 g packs"));
        assertEquals("Fresh Mart", text(clientThread.getChildAt(1), R.id.tv_left_name));
    }

    @Test
    public void theMerchantChatsWithSupport() throws Exception {
        // chat/3/chat/1 is merchant 3's thread with user 1, the thread that the Support tab shows.
        TestSupport.chatMessage("chat/3/chat/1/chat_content/1767261600", "How can we help?", "3", "2026-01-01 10:00:00");
        MerchantActivity home = merchantHome("9123456780", "ravi1234");
        ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
        // Two pages in this order: clients first, support second.
        assertEquals("Clients|Support", pager.getAdapter().getPageTitle(0) + "|" + pager.getAdapter().getPageTitle(1));
        pager.setCurrentItem(1);
        // The support thread is looked up on the home itself, because it lives inside the pager
        // rather than in a new activity.
        final RecyclerView thread = (RecyclerView) home.findViewById(R.id.char_recycler_view);
        TestSupport.waitFor(() -> thread.getChildCount() == 1);
        assertEquals("Support Team", text(thread.getChildAt(0), R.id.tv_left_name));
        // The welcome line is searched for from the window's root view, not from the list, so it
        // sits outside the thread's rows.
        assertEquals("Welcome! You are chatting with the support team — tell us what you need.", text(home.getWindow().getDecorView(), R.id.tv_welcome));

        TestSupport.send(home, "Please check my payout");
        TestSupport.waitFor(() -> thread.getChildCount() == 2);
        assertEquals("Fresh Mart: Please check my payout", text(thread.getChildAt(1), R.id.tv_right_name) + ": " + text(thread.getChildAt(1), R.id.tv_right));
        // Reads back what Firebase stored for the thread; the second value is the message just
        // sent, after the seeded one, and its type field is 2.
        Map<String, Map<String, Object>> stored = (Map<String, Map<String, Object>>) TestSupport.firebase("chat/3/chat/1/chat_content");
        Map<String, Object> sent = new ArrayList<Map<String, Object>>(stored.values()).get(1);
        assertEquals("Please check my payout|2", sent.get("message") + "|" + sent.get("type"));
        JSONObject notification = TestSupport.lastNotification(server, 1);
        // This notification goes to user 1, the support side, again titled with the store name.
        assertEquals("1|Fresh Mart", notification.getString("user_id") + "|" + notification.getString("title"));
    }

    /** Asha orders tomatoes and paneer from Fresh Mart (merchant 3) and bananas from Green Basket (5): orders 1 and 2. */
    private static void placeOrder() throws Exception {
        // Every item adds all seven array-style names in the same order, so the nth value under
        // each name belongs to the nth item.
        List<NameValuePair> form = new ArrayList<NameValuePair>();
        // Columns match names below. Merchant 3's items cost 40 per 1000 gm for 500 gm, which is
        // 20, and 90 each for 2 pc, which is 180: the 200.0 total its order list shows. At the
        // commission prices they come to 18.0 and 171.0, the 189.0 total the detail screen shows.
        // Bananas belong to merchant 5.
        String[][] items = {{"11", "500", "1000", "gm", "40", "36", "3"}, {"13", "2", "1", "pc", "90", "85.5", "3"}, {"12", "6", "6", "pc", "30", "27", "5"}};
        String[] names = {"order_item[]", "order_item_qty[]", "order_item_gmqty[]", "order_item_type[]", "order_item_price[]", "commission_price[]", "merchant_id[]"};
        for (String[] item : items) {
            for (int i = 0; i < names.length; i++) {
                form.add(new BasicNameValuePair(names[i], item[i]));
            }
        }
        String[][] fields = {{"user_id", "2"}, {"person_name", "Asha Rao"}, {"address", "5 Lake View"}, {"city", "Bengaluru"}, {"zipcode", "560001"}};
        for (String[] field : fields) {
            form.add(new BasicNameValuePair(field[0], field[1]));
        }
        // The reply's key is spelled responce, as the server sends it; any status other than
        // success fails the test before it starts.
        assertEquals("success", new Common().sendJsonData(ConstValue.JSON_ADD_ORDER, form).getString("responce"));
    }

    @Test
    public void theMerchantListsItsOrdersAndOpensOne() throws Exception {
        placeOrder();
        MerchantActivity home = merchantHome("9123456780", "ravi1234");
        home.findViewById(R.id.btn_orders).performClick();
        MerchantOrdersActivity orders = next(home, MerchantOrdersActivity.class);
        final RecyclerView list = (RecyclerView) orders.findViewById(R.id.rv_orders);
        TestSupport.waitFor(() -> list.getChildCount() > 0);
        // Two orders were placed, but only order 1 is merchant 3's, so exactly one row is
        // expected.
        assertEquals(1, list.getChildCount());
        // The list's total is worked out from the order prices: 20 + 180 = 200.0.
        assertEquals("Asha Rao 200.0", text(list.getChildAt(0), R.id.tv_name) + " " + text(list.getChildAt(0), R.id.tv_total_price));
        assertEquals(View.GONE, orders.findViewById(R.id.tv_no_orders).getVisibility());

        list.getChildAt(0).performClick();
        CustomerDetails details = next(orders, CustomerDetails.class);
        View screen = details.getWindow().getDecorView();
        // The header fields come from the order's address data; INV1 is the invoice number for
        // order 1.
        assertEquals("Asha Rao, 5 Lake View, Bengaluru 560001, INV1", text(screen, R.id.tv_name) + ", " + text(screen, R.id.tv_address) + ", "
                + text(screen, R.id.tv_city) + " " + text(screen, R.id.tv_pincode) + ", " + text(screen, R.id.tv_invoice));
        final ListView items = (ListView) details.findViewById(R.id.list_details);
        TestSupport.waitFor(() -> items.getChildCount() == 3);
        // The first two rows are items and the third is the total row, which fills different
        // views, so they are read apart.
        String[] shown = new String[3];
        for (int i = 0; i < 2; i++) {
            View row = items.getChildAt(i);
            shown[i] = text(row, R.id.tv_product_detail) + " " + text(row, R.id.tv_unit_price_detail) + " x " + text(row, R.id.tv_unit_detail)
                    + " = " + text(row, R.id.tv_total_detail);
        }
        shown[2] = text(items.getChildAt(2), R.id.tv_total_id) + " " + text(items.getChildAt(2), R.id.tv_total_sum_id);
        // Details use the commission price per unit: 36/1000 gm × 500 gm = 18.0, 85.5/1 pc × 2 =
        // 171.0, and 18.0 + 171.0 = 189.0.
        assertEquals("Tomatoes 36/1000 gm x 500 gm = 18.0|Paneer 85.5/1 pc x 2 pc = 171.0|Total 189.0", String.join("|", shown));
        // The total row hides the item block, so only the total shows.
        assertEquals(View.GONE, items.getChildAt(2).findViewById(R.id.ll_item_id).getVisibility());
    }

    @Test
    public void aRecycledOrderRowShowsItsOwnItemOrTheTotal() throws Exception {
        placeOrder();
        // Opens the detail screen directly with the extras that the order list would pass.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomerDetails.class).putExtra("merchant_id", "3").putExtra("orderid", "1");
        final CustomerDetails details = Robolectric.buildActivity(CustomerDetails.class, intent).setup().get();
        final ListView items = (ListView) details.findViewById(R.id.list_details);
        // Only the adapter's arrival is awaited, because the rows are drawn by hand below.
        TestSupport.waitFor(() -> items.getAdapter() != null);
        ListAdapter adapter = items.getAdapter();
        // Calling getView by hand with a convertView forces reuse: the view made for row 0 is
        // reused for row 1 and then for the total row.
        View row = adapter.getView(0, null, items);
        assertSame(row, adapter.getView(1, row, items));
        // The reused view must now show Paneer's name and its 171.0, none of the Tomatoes values.
        assertEquals("Paneer 171.0", text(row, R.id.tv_product_detail) + " " + text(row, R.id.tv_total_detail));
        adapter.getView(2, row, items);
        assertEquals("189.0", text(row, R.id.tv_total_sum_id));
        // A view that showed an item must switch its total block on and its item block off when
        // reused for the total.
        assertEquals(View.VISIBLE, row.findViewById(R.id.total_block).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.ll_item_id).getVisibility());
    }

    @Test
    public void aMerchantWithNoChatsAndNoOrdersSeesTheEmptyViews() throws Exception {
        // This merchant has no chat_list entry and no orders, so both screens are expected to end
        // on their empty views.
        final MerchantActivity home = merchantHome("9900112233", "meera1234");
        TestSupport.waitFor(() -> home.findViewById(R.id.rs_no_chat_list_found).getVisibility() == View.VISIBLE);
        // The progress bar must be gone once the empty view shows, so the wait has ended.
        assertEquals(View.GONE, home.findViewById(R.id.progressBar_chatlist).getVisibility());

        home.findViewById(R.id.btn_orders).performClick();
        final MerchantOrdersActivity orders = next(home, MerchantOrdersActivity.class);
        TestSupport.waitFor(() -> orders.findViewById(R.id.tv_no_orders).getVisibility() == View.VISIBLE);
        // No order rows are drawn alongside the empty message.
        assertEquals(0, ((RecyclerView) orders.findViewById(R.id.rv_orders)).getChildCount());
    }

    @Test
    public void theNoChatsViewGoesWhenAClientWrites() throws Exception {
        // This login belongs to merchant 5, since the chat_list/5 write below reaches its list.
        final MerchantActivity home = merchantHome("9900112233", "meera1234");
        final View empty = home.findViewById(R.id.rs_no_chat_list_found);
        TestSupport.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        // Written only after the empty view is up, so the test covers the list going from nothing
        // to one client while the screen is open.
        FirebaseDatabase.getInstance().getReference("chat_list/5/2").setValue(new ChatListData("Asha Rao", "2", "gcm-client-2", "1"));
        final RecyclerView clients = (RecyclerView) home.findViewById(R.id.rv_chat_list_with_clients);
        TestSupport.waitFor(() -> clients.getChildCount() == 1);
        assertEquals(View.GONE, empty.getVisibility());
    }

    /** The home's Notifications entry, once the list has come. */
    private static NotificationFrgActivity notifications(Activity home) throws Exception {
        home.findViewById(R.id.btn_notifications).performClick();
        final NotificationFrgActivity list = next(home, NotificationFrgActivity.class);
        // The progress bar hiding marks the end of the request, whether it returned rows, nothing,
        // or an error.
        TestSupport.waitFor(() -> list.findViewById(R.id.progressBar_notification_list).getVisibility() == View.GONE);
        return list;
    }

    /**
     * Joins each drawn row as title, message and date, each ending in a bar, so the order of rows
     * is part of what gets compared.
     */
    private static String rows(NotificationFrgActivity list) {
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recycler_user_view_noti);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            shown.append(text(row, R.id.tv_title)).append(": ").append(text(row, R.id.tv_message)).append(" (").append(text(row, R.id.tv_date)).append(")|");
        }
        return shown.toString();
    }

    @Test
    public void clientsAndMerchantsSeeTheirNotificationsNewestFirst() throws Exception {
        // Columns are id, user_id, title, message and date; rows 1 and 3 are for user 2 and row 2
        // for user 3.
        String[][] seeded = {{"1", "2", "Money received", "Ravi Kumar sent you Rs. 150", "2026-01-02 09:00:00"},
                {"2", "3", "Asha Rao", "Any paneer today?", "2026-01-03 10:00:00"}, {"3", "2", "Fresh Mart", "Packed, on its way", "2026-01-04 11:00:00"}};
        for (String[] row : seeded) {
            server.db.getJSONArray("notifications").put(new JSONObject().put("id", row[0]).put("user_id", row[1]).put("title", row[2])
                    .put("message", row[3]).put("date", row[4]));
        }
        TestSupport.loggedInAs("2", "Asha Rao", "9876543210", "1");
        NotificationFrgActivity list = notifications(Robolectric.buildActivity(MainActivity.class).setup().get());
        // User 2 sees only its two rows, newest date first, and last_id records 3, the id of the
        // newest one.
        assertEquals("Fresh Mart: Packed, on its way (2026-01-04 11:00:00)|Money received: Ravi Kumar sent you Rs. 150 (2026-01-02 09:00:00)|", rows(list));
        assertEquals("3", list.getSharedPreferences(ConstValue.MAIN_PREF, Context.MODE_PRIVATE).getString("last_id", null));

        TestSupport.loggedInAs("3", "Ravi Kumar", "9123456780", "2");
        // The merchant's home opens the same list; user 3 gets only row 2, so last_id is 2.
        list = notifications(Robolectric.buildActivity(MerchantActivity.class).setup().get());
        assertEquals("Asha Rao: Any paneer today? (2026-01-03 10:00:00)|", rows(list));
        assertEquals("2", list.getSharedPreferences(ConstValue.MAIN_PREF, Context.MODE_PRIVATE).getString("last_id", null));
    }

    @Test
    public void aUserWithNoNotificationsSeesTheEmptyView() throws Exception {
        TestSupport.loggedInAs("4", "Vikram Singh", "9988776655", "1");
        NotificationFrgActivity list = notifications(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals(View.VISIBLE, list.findViewById(R.id.rs_no_noti_list_found).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.recycler_user_view_noti).getVisibility());
        // With nothing shown, last_id is never written.
        assertNull(list.getSharedPreferences(ConstValue.MAIN_PREF, Context.MODE_PRIVATE).getString("last_id", null));
    }

    @Test
    public void aFailedNotificationRequestEndsTheWaitAndIsTold() throws Exception {
        // Makes the notification endpoint fail before any screen asks it.
        server.fail(ConstValue.JSON_GET_NOTIFICATIONS);
        TestSupport.loggedInAs("2", "Asha Rao", "9876543210", "1");
        NotificationFrgActivity list = notifications(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals(list.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
        // A failed request ends on the same empty view as an empty result, plus the toast.
        assertEquals(View.VISIBLE, list.findViewById(R.id.rs_no_noti_list_found).getVisibility());
    }

    @Test
    public void theClientListAsksWithOneQueueAndLeavingBeforeItsAnswerIsQuiet() throws Exception {
        TestSupport.loggedInAs("3", "Ravi Kumar", "9123456780", "2");
        // The controller is kept so the activity can be torn down later in this test.
        ActivityController<MerchantActivity> controller = Robolectric.buildActivity(MerchantActivity.class).setup();
        final RecyclerView clients = (RecyclerView) controller.get().findViewById(R.id.rv_chat_list_with_clients);
        TestSupport.waitFor(() -> controller.get().findViewById(R.id.rs_no_chat_list_found).getVisibility() == View.VISIBLE);
        TestSupport.settle();
        // Thread count once the list has first settled, used as the baseline for the three changes
        // below.
        int threads = Thread.activeCount();
        // Three new entries, for clients 4, 5 and 6, each change the list the home is watching.
        for (int i = 4; i < 7; i++) {
            FirebaseDatabase.getInstance().getReference("chat_list/3/" + i).setValue(new ChatListData("Client " + i, "" + i, "gcm-" + i, "1"));
        }
        TestSupport.waitFor(() -> clients.getChildCount() == 3);
        TestSupport.settle();
        // A Volley RequestQueue starts four network dispatchers and a cache dispatcher, so fewer
        // than five new threads after three changes means no new queue was started for each one.
        assertTrue(Thread.activeCount() - threads < 5);

        // The new entry is written and the screen destroyed while this thread holds the server's
        // monitor. The two settles afterwards let the pending work run against the destroyed
        // screen. Nothing is asserted after this point, so the test only fails if that work
        // throws.
        synchronized (server) {
            FirebaseDatabase.getInstance().getReference("chat_list/3/2").setValue(new ChatListData("Asha Rao", "2", "gcm-client-2", "1"));
            TestSupport.settle();
            controller.pause().stop().destroy();
        }
        TestSupport.settle();
        TestSupport.settle();
    }
}
