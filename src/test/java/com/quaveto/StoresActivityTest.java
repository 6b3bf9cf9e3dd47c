/*
 * Drives the stores feature under Robolectric with the stub back end and a Firebase database that
 * TestSupport can seed and read. It covers listing stores, opening one with its picture, details
 * and menu, and the chat between the logged-in client and a store. Chat tests seed messages under
 * chat/<store>/chat/<client>/chat_content/<key> before a screen opens, then read the same paths
 * back after sending. Screens that are only fragments are mounted in a bare FragmentActivity by
 * host(), with the arguments they would receive from a notification or a list.
 */
package com.quaveto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import Config.ConstValue;
import adapters.ChatListAdapter;
import adapters.ChatListData;
import backend.StubServer;
import fragments.ChatListFragment;
import fragments.MyCart;
import fragments.StoresChatFragment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoresActivityTest {
    /**
     * Stub back end whose db is edited per test, for example emptied of stores.
     */
    StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        // Client id "2"; the chat paths below use it as the client key under store "3".
        TestSupport.loggedInAs("2", "Asha Rao", "9876543210", "1");
    }

    private StoresActivity openStores() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btn_stores).performClick();
        // Reached through the home button, so the home screen starting StoresActivity is covered
        // as well.
        return Robolectric.buildActivity(StoresActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void storesAreListedAndOpenWithAboutAndMenu() throws Exception {
        StoresActivity stores = openStores();
        final RecyclerView list = (RecyclerView) stores.findViewById(R.id.rv_stores);
        // The list fills only once the stub reply is bound; polling replaces a fixed sleep.
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getChildCount() > 0;
            }
        });
        View row = list.getChildAt(0);
        // The stub data holds two stores, and the first row's name, type and opening and closing
        // hours are checked.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Fresh Mart", text(row, R.id.tv_store_name));
        assertEquals("Grocery", text(row, R.id.tv_store_type));
        assertEquals("9:00 AM", text(row, R.id.tv_opening_time));
        assertEquals("9:30 PM", text(row, R.id.tv_closing_time));
        assertEquals(View.GONE, stores.findViewById(R.id.tv_no_stores).getVisibility());

        row.findViewById(R.id.bt_visit_store).performClick();
        Intent visit = shadowOf(stores).getNextStartedActivity();
        final VisitStoreActivity store = Robolectric.buildActivity(VisitStoreActivity.class, visit).setup().get();
        final ImageView image = (ImageView) store.findViewById(R.id.iv_image);
        // The stub back end's placeholder picture, not the loading one.
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Bitmap picture = ((BitmapDrawable) image.getDrawable()).getBitmap();
                // Samples the centre pixel against the colour expected from the stub's picture;
                // the loading image does not match, so the wait ends only once the download is
                // drawn, which native graphics mode makes readable.
                return picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2) == 0xFF66BB6A;
            }
        });
        assertEquals("Fresh Mart", text(store.getWindow().getDecorView(), R.id.tv_store_name));
        assertEquals("12 MG Road", text(store.getWindow().getDecorView(), R.id.tv_store_address));
        assertEquals("Karnataka 560001", text(store.getWindow().getDecorView(), R.id.tv_store_state));
        assertEquals("ravi@quaveto.test", text(store.getWindow().getDecorView(), R.id.tv_store_email));

        ViewPager pager = (ViewPager) store.findViewById(R.id.pager);
        assertEquals("Menu", pager.getAdapter().getPageTitle(2).toString());
        pager.setCurrentItem(2);
        // Tab 2 is the menu; its grid is looked up after the pager moves there, and it must show
        // exactly three categories.
        final GridView menu = (GridView) store.findViewById(R.id.gv_menu);
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return menu.getChildCount() == 3;
            }
        });
        assertEquals("Vegetables", text(menu.getChildAt(0), R.id.txtTitle));
        assertEquals("Dairy", text(menu.getChildAt(2), R.id.txtTitle));
    }

    @Test
    public void anEmptyStoreListSaysSo() throws Exception {
        // Replacing the stores array with an empty one makes the list reply empty.
        server.db.put("stores", new JSONArray());
        final StoresActivity stores = openStores();
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return stores.findViewById(R.id.tv_no_stores).getVisibility() == View.VISIBLE;
            }
        });
        // The empty reply leaves the adapter with no items while the notice is shown.
        assertEquals(0, ((RecyclerView) stores.findViewById(R.id.rv_stores)).getAdapter().getItemCount());
    }

    /** Fresh Mart's Chat tab, once the client is listed in the store's chats (its gcm code has come). */
    private VisitStoreActivity openChat() throws Exception {
        final StoresActivity stores = openStores();
        final RecyclerView list = (RecyclerView) stores.findViewById(R.id.rv_stores);
        TestSupport.waitFor(() -> list.getChildCount() > 0);
        list.getChildAt(0).findViewById(R.id.bt_visit_store).performClick();
        VisitStoreActivity store = Robolectric.buildActivity(VisitStoreActivity.class, shadowOf(stores).getNextStartedActivity()).setup().get();
        ((ViewPager) store.findViewById(R.id.pager)).setCurrentItem(1);
        // Opening the Chat tab registers the client in the store's chat list; waiting for
        // chat_list/3/2 ensures that entry exists before anything is sent.
        TestSupport.waitFor(() -> TestSupport.firebase("chat_list/3/2") != null);
        return store;
    }

    @Test
    public void chatMessagesAreShownStoredListedAndNotified() throws Exception {
        VisitStoreActivity store = openChat();
        // The entry holds the client's gcm code, name, user code and id.
        assertEquals("{gcm_code=gcm-client-2, message=Asha Rao, user_code=1, user_id=2}", TestSupport.firebase("chat_list/3/2").toString());
        final RecyclerView thread = (RecyclerView) store.findViewById(R.id.char_recycler_view);
        // Taken before sending, so the stored keys can be checked to fall between this moment and
        // the end.
        long start = System.currentTimeMillis();
        TestSupport.send(store, "Do you have tomatoes?");
        TestSupport.waitFor(() -> thread.getChildCount() == 1);
        assertEquals("Do you have tomatoes?", text(thread.getChildAt(0), R.id.tv_right));
        assertEquals("Asha Rao", text(thread.getChildAt(0), R.id.tv_right_name));
        // Messages are keyed by the millisecond: the second one may follow within the same second.
        TestSupport.send(store, "And bananas?");
        TestSupport.waitFor(() -> thread.getChildCount() == 2);
        assertEquals("And bananas?", text(thread.getChildAt(1), R.id.tv_right));

        Map<String, Map<String, Object>> stored = (Map<String, Map<String, Object>>) TestSupport.firebase("chat/3/chat/2/chat_content");
        List<String> seconds = new ArrayList<String>(stored.keySet());
        assertEquals(2, seconds.size());
        // The keys are millisecond times, so neither may be earlier than start or later than now.
        assertTrue(Long.parseLong(seconds.get(0)) >= start && Long.parseLong(seconds.get(1)) <= System.currentTimeMillis());
        Map<String, Object> first = stored.get(seconds.get(0));
        // A client's message is stored with type "1" and as unread.
        assertEquals("Do you have tomatoes?|1|false", first.get("message") + "|" + first.get("type") + "|" + first.get("isRead"));
        assertEquals("And bananas?", stored.get(seconds.get(1)).get("message"));

        final JSONArray notifications = server.db.getJSONArray("notifications");
        // Each sent message makes one notification request to the stub, addressed to the store's
        // user id "3" with the sender's name as title.
        TestSupport.waitFor(() -> notifications.length() == 2);
        assertEquals("3", notifications.getJSONObject(0).getString("user_id"));
        assertEquals("Asha Rao", notifications.getJSONObject(0).getString("title"));
        assertEquals("Do you have tomatoes?", notifications.getJSONObject(0).getString("message"));
    }

    @Test
    public void aProductLinkIsUnderlinedAndTappedPutsTheProductInTheCart() throws Exception {
        String url = ConstValue.SITE_URL + "/products/11";
        // The link message is a JSON product record: its url is the text shown, and the other
        // fields are what the cart receives on tap.
        String link = new JSONObject().put("url", url).put("pay", "40").put("gmqty", "500").put("qty", "1").put("dis", "10")
                .put("title", "Tomatoes").put("image", "tomatoes.png").put("currency", "INR").put("merchant_id", "3")
                .put("category_id", "1").put("type", "GM").put("product_id", "11").put("totalprice", "36")
                .put("package_properties", "500 GM").toString();
        // Seeded before the chat opens, so the thread starts with the link followed by a plain
        // message.
        TestSupport.chatMessage("chat/3/chat/2/chat_content/1767261600", link, "4", "2026-01-01 10:00:00");
        TestSupport.chatMessage("chat/3/chat/2/chat_content/1767261660", "Fresh today", "2", "2026-01-01 10:01:00");
        VisitStoreActivity store = openChat();
        final RecyclerView thread = (RecyclerView) store.findViewById(R.id.char_recycler_view);
        TestSupport.waitFor(() -> thread.getChildCount() == 2);
        TextView linkText = (TextView) thread.getChildAt(0).findViewById(R.id.tv_left);
        assertEquals(url, linkText.getText().toString());
        // The link is drawn with the underline paint flag set.
        assertTrue((linkText.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0);

        // A row that showed the link and is then bound to a plain message keeps neither underline nor link.
        ChatListAdapter adapter = (ChatListAdapter) thread.getAdapter();
        ChatListAdapter.ViewHolder recycled = adapter.createViewHolder(thread, 0);
        adapter.bindViewHolder(recycled, 0);
        // Binding positions 0 and then 1 to one holder imitates RecyclerView reuse, so whatever
        // the link row set must be reset.
        adapter.bindViewHolder(recycled, 1);
        TextView plain = (TextView) recycled.itemView.findViewById(R.id.tv_left);
        assertEquals("Fresh today", plain.getText().toString());
        assertEquals(0, plain.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG);
        plain.performClick();
        // Tapping the rebound plain row starts nothing, so the link's click handler was not left
        // on it.
        assertNull(shadowOf(store).getNextStartedActivity());

        linkText.performClick();
        ViewcartActivity cart = Robolectric.buildActivity(ViewcartActivity.class, shadowOf(store).getNextStartedActivity()).setup().get();
        // Tapping the link opens the cart and finishes the store screen.
        assertTrue(store.isFinishing());
        List<HashMap<String, String>> items = new MyCart(cart).get_items();
        assertEquals(1, items.size());
        // The cart holds one item built from the link's JSON: product_id 11, title, gmqty 500 and
        // merchant_id 3 land in id, title, package_gmqty and merchant_id.
        assertEquals("11|Tomatoes|500|3", items.get(0).get("id") + "|" + items.get(0).get("title") + "|"
                + items.get(0).get("package_gmqty") + "|" + items.get(0).get("merchant_id"));
    }

    /** The fragment alone in a plain host, with those arguments. */
    private static FragmentActivity host(Fragment fragment, Bundle arguments) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment.setArguments(arguments);
        // commitNow attaches the fragment synchronously, so its views exist when the host is
        // returned.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return host;
    }

    @Test
    public void aChatOpenedFromAStoresNotificationSendsIntoTheThreadItShows() throws Exception {
        TestSupport.chatMessage("chat/3/chat/2/chat_content/1767261600", "Your order is ready", "2", "2026-01-01 10:00:00");
        Bundle arguments = new Bundle();
        arguments.putString("notification_flag", "client");
        arguments.putString("noti_store_id", "3");
        arguments.putString("store_name", "Fresh Mart");
        FragmentActivity chat = host(new StoresChatFragment(), arguments);
        final RecyclerView thread = (RecyclerView) chat.findViewById(R.id.char_recycler_view);
        TestSupport.waitFor(() -> thread.getChildCount() == 1);
        TestSupport.send(chat, "Coming at six");
        TestSupport.waitFor(() -> thread.getChildCount() == 2);
        assertEquals("Coming at six", text(thread.getChildAt(1), R.id.tv_right));
        // With notification_flag "client" and noti_store_id "3", the fragment shows and writes the
        // thread under chat/3/chat/2, so the reply joins the seeded message and the stored count
        // is 2.
        assertEquals(2, ((Map<?, ?>) TestSupport.firebase("chat/3/chat/2/chat_content")).size());
    }

    @Test
    public void theChatListListsEachChat() throws Exception {
        // Logs in as user id "3", the store's side, whose chats are listed from chat_list/3.
        TestSupport.loggedInAs("3", "Ravi Kumar", "9123456780", "2");
        // Writes the list entry straight to Firebase instead of going through the chat screen; its
        // name must appear in the row's left text.
        FirebaseDatabase.getInstance().getReference("chat_list/3/2").setValue(new ChatListData("Asha Rao", "2", "gcm-client-2", "1"));
        Bundle arguments = new Bundle();
        arguments.putString("user_id", "3");
        final FragmentActivity list = host(new ChatListFragment(), arguments);
        final RecyclerView chats = (RecyclerView) list.findViewById(R.id.chat_list_recycler_view);
        TestSupport.waitFor(() -> chats.getChildCount() == 1);
        assertEquals("Asha Rao", text(chats.getChildAt(0), R.id.tv_left));
        // With one chat listed, the no-chats notice stays hidden.
        assertEquals(View.GONE, list.findViewById(R.id.rs_no_offer_found).getVisibility());
    }
}
