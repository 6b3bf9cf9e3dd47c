/*
 * Tests the client's chat screens against the stub server and the chat data that TestSupport reads
 * and writes by path. A chat with a store is opened by picking a store in a spinner and then a
 * category, which starts a screen bound to that store's thread for this client. Sends are checked
 * three ways: the row in the thread, the stored message under
 * chat/<store>/chat/<client>/chat_content, and the notification the stub server received. Other
 * tests cover the support tab in the pager, a store switch, a fragment view made again, missing
 * stores and admins, and leaving the screen before its answers arrive.
 */
package com.quaveto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Map;

import Config.ConstValue;
import backend.StubServer;
import fragments.ClientAdminChatFragment;

@RunWith(RobolectricTestRunner.class)
public class ClientChatTest {
    /**
     * Stub backend made fresh for each test; tests change its users or make endpoints fail before
     * a screen is opened.
     */
    StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        TestSupport.loggedInAs("2", "Asha Rao", "9876543210", "1");
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The home's Chat entry, once the store tab has its stores (after the prompt) and categories. */
    private ClientChatActivity openChat() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btn_chat).performClick();
        final ClientChatActivity chat = Robolectric.buildActivity(ClientChatActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        final Spinner stores = (Spinner) chat.findViewById(R.id.storeSpinner);
        // Stores and categories load asynchronously; the screen is ready once the spinner has
        // three entries and the grid has laid out three tiles.
        TestSupport.waitFor(() -> stores.getCount() == 3 && ((GridView) chat.findViewById(R.id.gv_chat)).getChildCount() == 3);
        TestSupport.settle();
        return chat;
    }

    /** Picks Fresh Mart and Fruits: order on chat with Fresh Mart, once the client is listed in its chats. */
    private ChatWithMerchant orderOnChat() throws Exception {
        ClientChatActivity chat = openChat();
        ((Spinner) chat.findViewById(R.id.storeSpinner)).setSelection(1, false);
        TestSupport.settle();
        GridView categories = (GridView) chat.findViewById(R.id.gv_chat);
        categories.performItemClick(categories.getChildAt(1), 1, 1);
        Intent intent = shadowOf(chat).getNextStartedActivity();
        final ChatWithMerchant order = Robolectric.buildActivity(ChatWithMerchant.class, intent).setup().get();
        // The chat is ready once the welcome text names the store and this client appears in store
        // 3's chat list.
        TestSupport.waitFor(() -> text(order.getWindow().getDecorView(), R.id.tv_welcome).contains("Fresh Mart")
                && TestSupport.firebase("chat_list/3/2") != null);
        return order;
    }

    @Test
    public void orderOnChatWithTheStorePicked() throws Exception {
        ChatWithMerchant order = orderOnChat();
        assertEquals("Welcome! You are chatting with Fresh Mart — tell us what you need.", text(order.getWindow().getDecorView(), R.id.tv_welcome));
        assertEquals("Fruits", ((Spinner) order.findViewById(R.id.storeSpinner2)).getSelectedItem());
        // The chat-list entry holds the client's notification code, name, user code and id.
        assertEquals("{gcm_code=gcm-client-2, message=Asha Rao, user_code=1, user_id=2}", TestSupport.firebase("chat_list/3/2").toString());

        final RecyclerView thread = (RecyclerView) order.findViewById(R.id.char_recycler_view);
        TestSupport.send(order, "2 kg bananas please");
        TestSupport.waitFor(() -> thread.getChildCount() == 1);
        assertEquals("2 kg bananas please", text(thread.getChildAt(0), R.id.tv_right));
        Map<String, Map<String, Object>> stored = (Map<String, Map<String, Object>>) TestSupport.firebase("chat/3/chat/2/chat_content");
        // Only one message is stored, so taking the first value of the map does not depend on its
        // key order.
        Map<String, Object> sent = new ArrayList<Map<String, Object>>(stored.values()).get(0);
        assertEquals("2 kg bananas please|1", sent.get("message") + "|" + sent.get("type"));
        JSONObject notification = TestSupport.lastNotification(server, 1);
        // The notification goes to the store's id, 3, with the client's name as title.
        assertEquals("3|Asha Rao", notification.getString("user_id") + "|" + notification.getString("title"));

        // Writes an incoming message into the same thread; it must appear as a left-hand row under
        // the store's name.
        TestSupport.chatMessage("chat/3/chat/2/chat_content/4102444800", "Packed, on its way", "2", "2100-01-01 00:00:00");
        TestSupport.waitFor(() -> thread.getChildCount() == 2);
        assertEquals("Packed, on its way", text(thread.getChildAt(1), R.id.tv_left));
        assertEquals("Fresh Mart", text(thread.getChildAt(1), R.id.tv_left_name));
    }

    @Test
    public void pickingAnotherStoreSwitchesToItsThread() throws Exception {
        // A message seeded in store 5's thread beforehand must appear after the switch, and the
        // message sent to store 3 must not.
        TestSupport.chatMessage("chat/5/chat/2/chat_content/1767261600", "Mangoes are in", "2", "2026-01-01 10:00:00");
        final ChatWithMerchant order = orderOnChat();
        final RecyclerView thread = (RecyclerView) order.findViewById(R.id.char_recycler_view);
        TestSupport.send(order, "Any apples?");
        TestSupport.waitFor(() -> thread.getChildCount() == 1);

        // As a user's pick: the listener hears of it once, when the spinner lays out.
        ((Spinner) order.findViewById(R.id.storeSpinner)).setSelection(1, false);
        TestSupport.waitFor(() -> text(order.getWindow().getDecorView(), R.id.tv_welcome).contains("Green Basket") && thread.getChildCount() == 1
                && text(thread.getChildAt(0), R.id.tv_left).equals("Mangoes are in"));
        assertEquals("Green Basket", text(thread.getChildAt(0), R.id.tv_left_name));
        TestSupport.send(order, "Two kilos, please");
        TestSupport.waitFor(() -> thread.getChildCount() == 2);
        // After the switch, the new message goes only to store 5's thread, which then holds two
        // entries; store 3's thread keeps its one.
        assertEquals(2, ((Map<?, ?>) TestSupport.firebase("chat/5/chat/2/chat_content")).size());
        assertEquals(1, ((Map<?, ?>) TestSupport.firebase("chat/3/chat/2/chat_content")).size());
        assertEquals("5", TestSupport.lastNotification(server, 2).getString("user_id"));
        TestSupport.waitFor(() -> TestSupport.firebase("chat_list/5/2") != null);
    }

    @Test
    public void aCategoryTappedBeforeAStoreIsPickedOpensNoChat() throws Exception {
        ClientChatActivity chat = openChat();
        GridView categories = (GridView) chat.findViewById(R.id.gv_chat);
        // Tapping a category before any store is picked shows a toast and starts nothing.
        categories.performItemClick(categories.getChildAt(0), 0, 0);
        assertEquals("Please Select at least one merchant", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(chat).getNextStartedActivity());
    }

    @Test
    public void theClientChatsWithSupport() throws Exception {
        ClientChatActivity chat = openChat();
        ((ViewPager) chat.findViewById(R.id.pager)).setCurrentItem(1);
        TestSupport.waitFor(() -> TestSupport.firebase("chat_list/1/2") != null);
        assertEquals("{gcm_code=gcm-client-2, message=Asha Rao, user_code=1, user_id=2}", TestSupport.firebase("chat_list/1/2").toString());
        assertEquals("Welcome! You are chatting with the support team — tell us what you need.", text(chat.getWindow().getDecorView(), R.id.tv_welcome));

        final RecyclerView thread = (RecyclerView) chat.findViewById(R.id.char_recycler_view);
        TestSupport.send(chat, "My recharge failed");
        TestSupport.waitFor(() -> thread.getChildCount() == 1);
        assertEquals("My recharge failed", text(thread.getChildAt(0), R.id.tv_right));
        Map<String, Map<String, Object>> stored = (Map<String, Map<String, Object>>) TestSupport.firebase("chat/1/chat/2/chat_content");
        assertEquals("My recharge failed", new ArrayList<Map<String, Object>>(stored.values()).get(0).get("message"));
        JSONObject notification = TestSupport.lastNotification(server, 1);
        // A support message notifies id 1 and carries the client's name as title and the text as
        // message.
        assertEquals("1|Asha Rao|My recharge failed", notification.getString("user_id") + "|" + notification.getString("title") + "|" + notification.getString("message"));
    }

    @Test
    public void talkToSupportShowsHowToReachIt() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btn_talk_to_support).performClick();
        TestSupport.settle();
        ArrayList<View> found = new ArrayList<View>();
        // The how-to text must be found exactly once in the support container and be on screen.
        home.findViewById(R.id.support_container).findViewsWithText(found, home.getString(R.string.talk_to_support_how), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        assertEquals(true, found.get(0).isShown());
    }

    @Test
    public void twoMessagesSentWithinASecondAreBothKeptAndShown() throws Exception {
        ChatWithMerchant order = orderOnChat();
        final RecyclerView thread = (RecyclerView) order.findViewById(R.id.char_recycler_view);
        // Two sends in a row must be stored under distinct keys, so neither overwrites the other.
        TestSupport.send(order, "1 kg onions");
        TestSupport.send(order, "and garlic");
        TestSupport.waitFor(() -> thread.getChildCount() == 2);
        assertEquals("and garlic", text(thread.getChildAt(1), R.id.tv_right));
        assertEquals(2, ((Map<?, ?>) TestSupport.firebase("chat/3/chat/2/chat_content")).size());
    }

    @Test
    public void theSupportThreadShowsEachMessageOnceAfterItsViewIsMadeAgain() throws Exception {
        TestSupport.chatMessage("chat/1/chat/2/chat_content/1767261600", "How can we help?", "3", "2026-01-01 10:00:00");
        ClientChatActivity chat = openChat();
        ((ViewPager) chat.findViewById(R.id.pager)).setCurrentItem(1);
        TestSupport.waitFor(() -> ((RecyclerView) chat.findViewById(R.id.char_recycler_view)).getChildCount() == 1);
        FragmentManager fragments = chat.getSupportFragmentManager();
        // findFirst().get() throws if no support fragment is attached, which fails the test.
        Fragment support = fragments.getFragments().stream().filter(f -> f instanceof ClientAdminChatFragment).findFirst().get();
        // Detaching and attaching again rebuilds the fragment's view, so its thread must not count
        // the same message twice.
        fragments.beginTransaction().detach(support).commitNow();
        fragments.beginTransaction().attach(support).commitNow();
        final RecyclerView thread = (RecyclerView) support.getView().findViewById(R.id.char_recycler_view);
        TestSupport.chatMessage("chat/1/chat/2/chat_content/1767261660", "Still there?", "3", "2026-01-01 10:01:00");
        // Waits for the new message, then settles and checks for exactly two items, so a duplicate
        // added late would still fail the test.
        TestSupport.waitFor(() -> thread.getAdapter().getItemCount() >= 2);
        TestSupport.settle();
        assertEquals(2, thread.getAdapter().getItemCount());
    }

    @Test
    public void withNoStoresAndNoAdminTheChatScreenOpensNoChat() throws Exception {
        // Stores fail to load and every user with user_code 3 is removed; the loop walks backwards
        // so each removal leaves the unvisited indices unchanged.
        server.fail(ConstValue.JSON_STORES);
        JSONArray users = server.db.getJSONArray("users");
        for (int i = users.length() - 1; i >= 0; i--) {
            if ("3".equals(users.getJSONObject(i).getString("user_code"))) {
                users.remove(i);
            }
        }
        final ClientChatActivity chat = Robolectric.buildActivity(ClientChatActivity.class).setup().get();
        final GridView categories = (GridView) chat.findViewById(R.id.gv_chat);
        TestSupport.waitFor(() -> categories.getChildCount() == 3);
        ((ViewPager) chat.findViewById(R.id.pager)).setCurrentItem(1);
        TestSupport.settle();
        // With no store to pick, a category tap gives the same toast and starts nothing.
        categories.performItemClick(categories.getChildAt(0), 0, 0);
        assertEquals("Please Select at least one merchant", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(chat).getNextStartedActivity());
    }

    @Test
    public void leavingTheChatScreenBeforeItsAnswersComeIsQuiet() throws Exception {
        // The screen is created and destroyed while the test holds the stub server's lock, so
        // anything the server does under that lock waits until the activity is gone.
        synchronized (server) {
            Robolectric.buildActivity(ClientChatActivity.class).setup().pause().stop().destroy();
        }
        // Two settles let the late answers arrive; the test passes if handling them after
        // destruction throws nothing.
        TestSupport.settle();
        TestSupport.settle();
    }
}
