/*
 * Robolectric tests of the admin's side of the chats: the admin's login opens AdminActivity, whose
 * three tabs lead to a store's client chats, to chats with merchants and to clients who wrote to
 * support. Tests seed Firebase with a chat-list entry and a first message, drive a tab to open a
 * thread, send a reply through TestSupport.send, then check the rows on screen, the messages
 * stored in Firebase and the notifications the StubServer recorded. Several then switch the saved
 * session to the merchant or the client to see the same reply from that side.
 */
package com.quaveto;

import static com.quaveto.TestSupport.next;
import static com.quaveto.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import com.google.firebase.database.FirebaseDatabase;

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
import java.util.Map;

import Config.ConstValue;
import adapters.ChatListData;
import backend.StubServer;
import fragments.ChatAdminClientList;
import fragments.ChatWithMerchantFragment;
import fragments.ClientMerchantChatFragment;
import fragments.OrderonChatFragment;

@RunWith(RobolectricTestRunner.class)
public class AdminTest {
    StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
    }

    /** A chat row as "name: message". */
    private static String row(RecyclerView thread, int i, boolean right) {
        // getChildAt indexes laid-out rows, not adapter positions, so this holds only while every
        // row of the thread is on screen.
        View row = thread.getChildAt(i);
        // right reads the right-hand views, where the viewing side's own messages appear in these
        // tests.
        return right ? text(row, R.id.tv_right_name) + ": " + text(row, R.id.tv_right) : text(row, R.id.tv_left_name) + ": " + text(row, R.id.tv_left);
    }

    /** Asha Rao (client 2) wrote to that owner: she is in its chat list, her question in its thread with her. */
    private static void ashaWrote(String owner, String question) {
        // Registers client 2 in the owner's chat list with a fixed name, id, token and code, the
        // entry the list screens display.
        FirebaseDatabase.getInstance().getReference("chat_list/" + owner + "/2").setValue(new ChatListData("Asha Rao", "2", "gcm-client-2", "1"));
        // Puts the question as the first message of that client's thread under the owner, with a
        // fixed key and time.
        TestSupport.chatMessage("chat/" + owner + "/chat/2/chat_content/1767261600", question, "1", "2026-01-01 10:00:00");
    }

    /** Asha's row of the list opens her thread, where the admin sees her question and answers it. */
    private static <T extends Activity> T answerAsha(Activity from, final RecyclerView clients, Class<T> kind, String question, String answer) throws Exception {
        // The owner's list must show exactly this one client before the row is clicked.
        TestSupport.waitFor(() -> clients.getChildCount() == 1);
        assertEquals("Asha Rao", text(clients.getChildAt(0), R.id.tv_chat_name));
        clients.getChildAt(0).performClick();
        T chat = next(from, kind);
        final RecyclerView thread = (RecyclerView) chat.findViewById(R.id.char_recycler_view);
        // The seeded question must be the only row, on the left, before the answer is sent.
        TestSupport.waitFor(() -> thread.getChildCount() == 1);
        assertEquals("Asha Rao: " + question, row(thread, 0, false));
        TestSupport.send(chat, answer);
        TestSupport.waitFor(() -> thread.getChildCount() == 2);
        // The answer appears on the right, labelled Support Team rather than with the admin's own
        // name.
        assertEquals("Support Team: " + answer, row(thread, 1, true));
        return chat;
    }

    /** The view of the admin home's tab of that kind. */
    private static View tab(AdminActivity home, Class<? extends Fragment> kind) {
        // Searches every fragment the manager holds; the first of that class wins, and null means
        // none is attached yet.
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (kind.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        return null;
    }

    /** The admin logs in through LoginActivity; loaded: the home's first two tabs have their stores (after the prompt) and categories. */
    private static AdminActivity adminHome() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edit_mobile)).setText("9000000001");
        ((EditText) login.findViewById(R.id.edit_password)).setText("admin1234");
        login.findViewById(R.id.btn_login).performClick();
        TestSupport.waitFor(login::isFinishing);
        return loaded(next(login, AdminActivity.class));
    }

    private static AdminActivity loaded(final AdminActivity home) throws Exception {
        // Both store spinners must hold three entries and the merchant tab's grid three cells
        // before a test touches them.
        TestSupport.waitFor(() -> ((Spinner) tab(home, ClientMerchantChatFragment.class).findViewById(R.id.storeSpinner)).getCount() == 3
                && ((Spinner) tab(home, ChatWithMerchantFragment.class).findViewById(R.id.storeSpinner)).getCount() == 3
                && ((GridView) tab(home, ChatWithMerchantFragment.class).findViewById(R.id.gv_chat)).getChildCount() == 3);
        TestSupport.settle();
        return home;
    }

    /** Asha's thread with Fresh Mart as the merchant or she sees it, once it shows her question and the answer. */
    private static RecyclerView threadOf(String who) throws Exception {
        // Both sides open ChatWithMerchant for the same store; only the saved session and the
        // extras differ.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatWithMerchant.class).putExtra("store_name", "Fresh Mart");
        if (who.equals("merchant")) {
            // The merchant, user 3, sees the thread with client 2, so the client's id, name and
            // token go in the extras; the client side instead passes the customer flag, merchant 3
            // and list position 1.
            TestSupport.loggedInAs("3", "Ravi Kumar", "9123456780", "2");
            intent.putExtra("user_id", "2").putExtra("user_name_c", "Asha Rao").putExtra("user_gcm_c", "gcm-client-2");
        } else {
            TestSupport.loggedInAs("2", "Asha Rao", "9876543210", "1");
            intent.putExtra("flag", "customer").putExtra("merchant_id", "3").putExtra("position", 1);
        }
        final RecyclerView thread = (RecyclerView) Robolectric.buildActivity(ChatWithMerchant.class, intent).setup().get().findViewById(R.id.char_recycler_view);
        // Two rows: the seeded question and the admin's answer, which callers read at index 1.
        TestSupport.waitFor(() -> thread.getChildCount() == 2);
        return thread;
    }

    @Test
    public void theAdminWritesIntoAStoresClientChat() throws Exception {
        ashaWrote("3", "Any paneer today?");
        AdminActivity home = adminHome();
        ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
        // Pins the three tab titles and their order, which the other tests rely on when they pick
        // tabs by index.
        assertEquals("Stores' chats|Merchants|Client chats", pager.getAdapter().getPageTitle(0) + "|" + pager.getAdapter().getPageTitle(1) + "|" + pager.getAdapter().getPageTitle(2));
        View stores = tab(home, ClientMerchantChatFragment.class);
        ((Spinner) stores.findViewById(R.id.storeSpinner)).setSelection(1, false);
        // Lets the spinner choice made just above, position 1 without animation, reach the
        // fragment before Go is pressed.
        TestSupport.settle();
        stores.findViewById(R.id.btn_go).performClick();
        ChatListWithClients list = next(home, ChatListWithClients.class);
        ChatWithMerchant chat = answerAsha(list, (RecyclerView) list.findViewById(R.id.rv_chat_list_with_clients), ChatWithMerchant.class,
                "Any paneer today?", "Yes, fresh this morning");
        assertEquals("Welcome! You are chatting with Fresh Mart — tell us what you need.", text(chat.getWindow().getDecorView(), R.id.tv_welcome));
        Map<String, Map<String, Object>> stored = (Map<String, Map<String, Object>>) TestSupport.firebase("chat/3/chat/2/chat_content");
        // The admin's answer is stored second, with type "3", while the seeded question used "1".
        assertEquals("3", new ArrayList<Map<String, Object>>(stored.values()).get(1).get("type"));
        TestSupport.lastNotification(server, 2);
        String notified = "";
        // The two notifications may come in either order, so both are collected and checked with
        // contains.
        for (int i = 0; i < 2; i++) {
            JSONObject row = server.db.getJSONArray("notifications").getJSONObject(i);
            notified += row.getString("user_id") + ":" + row.getString("title") + "|";
        }
        // The client is notified under the store's name and the merchant under the client's, both
        // with "Support Team" appended.
        assertTrue(notified, notified.contains("2:Fresh Mart Support Team|") && notified.contains("3:Asha Rao Support Team|"));

        // From both the merchant's and the client's side the answer shows on the left, labelled
        // Support Team.
        assertEquals("Support Team: Yes, fresh this morning", row(threadOf("merchant"), 1, false));
        assertEquals("Support Team: Yes, fresh this morning", row(threadOf("client"), 1, false));
    }

    @Test
    public void theAdminChatsWithAMerchant() throws Exception {
        AdminActivity home = adminHome();
        View merchants = tab(home, ChatWithMerchantFragment.class);
        ((Spinner) merchants.findViewById(R.id.storeSpinner)).setSelection(1, false);
        TestSupport.settle();
        GridView categories = (GridView) merchants.findViewById(R.id.gv_chat);
        // Clicking the grid cell at position 1 opens the admin-merchant chat for the selected
        // store.
        categories.performItemClick(categories.getChildAt(1), 1, 1);
        ChatAdminMerchant chat = next(home, ChatAdminMerchant.class);
        final RecyclerView thread = (RecyclerView) chat.findViewById(R.id.char_recycler_view);
        TestSupport.send(chat, "Your payout is on its way");
        TestSupport.waitFor(() -> thread.getChildCount() == 1);
        assertEquals("Support Team: Your payout is on its way", row(thread, 0, true));
        // One notification goes to merchant 3, titled with the store's name and Support Team.
        JSONObject notification = TestSupport.lastNotification(server, 1);
        assertEquals("3:Fresh Mart Support Team", notification.getString("user_id") + ":" + notification.getString("title"));

        // The merchant's support tab; its reply, keyed by the millisecond, may follow within the same second.
        TestSupport.loggedInAs("3", "Ravi Kumar", "9123456780", "2");
        // After switching to the merchant's session, the store name is added to the same
        // preferences for the merchant home.
        chat.getSharedPreferences(ConstValue.MAIN_PREF, Context.MODE_PRIVATE).edit().putString("store_name", "Fresh Mart").commit();
        MerchantActivity merchant = Robolectric.buildActivity(MerchantActivity.class).setup().get();
        ((ViewPager) merchant.findViewById(R.id.pager)).setCurrentItem(1);
        final RecyclerView support = (RecyclerView) merchant.findViewById(R.id.char_recycler_view);
        // The admin's message reaches the merchant's support tab as its only row, on the left.
        TestSupport.waitFor(() -> support.getChildCount() == 1);
        assertEquals("Support Team: Your payout is on its way", row(support, 0, false));
        TestSupport.send(merchant, "Thank you");
        // The saved session is switched back to the admin before waiting on the admin's thread,
        // which is still open.
        TestSupport.loggedInAs("1", "Quaveto Support", "9000000001", "3");
        TestSupport.waitFor(() -> thread.getChildCount() == 2);
        // The merchant's reply shows on the admin's side labelled with the store's name.
        assertEquals("Fresh Mart: Thank you", row(thread, 1, false));
    }

    @Test
    public void theAdminRepliesToAClientWhoWroteToSupport() throws Exception {
        // Owner 1 is the support account the admin is logged in as in these tests.
        ashaWrote("1", "My recharge failed");
        AdminActivity home = adminHome();
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(2);
        answerAsha(home, (RecyclerView) home.findViewById(R.id.chat_list_recycler_view_admin), AdminClientChat.class, "My recharge failed", "Refunded to your wallet");
        JSONObject notification = TestSupport.lastNotification(server, 1);
        // The client gets one notification titled with the support account's name and Support
        // Team.
        assertEquals("2:Quaveto Support Team", notification.getString("user_id") + ":" + notification.getString("title"));

        TestSupport.loggedInAs("2", "Asha Rao", "9876543210", "1");
        ClientChatActivity client = Robolectric.buildActivity(ClientChatActivity.class).setup().get();
        ((ViewPager) client.findViewById(R.id.pager)).setCurrentItem(1);
        final RecyclerView support = (RecyclerView) client.findViewById(R.id.char_recycler_view);
        // The client's support thread shows the question and then the answer, on the left.
        TestSupport.waitFor(() -> support.getChildCount() == 2);
        assertEquals("Support Team: Refunded to your wallet", row(support, 1, false));
    }

    @Test
    public void theAdminLogsOut() throws Exception {
        AdminActivity home = adminHome();
        tab(home, ClientMerchantChatFragment.class).findViewById(R.id.btn_logout).performClick();
        assertEquals(home.getString(R.string.mainactivity_logout_sucessfull), ShadowToast.getTextOfLatestToast());
        assertTrue(home.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertNull(home.getSharedPreferences(ConstValue.MAIN_PREF, Context.MODE_PRIVATE).getString("userid", null));
    }

    @Test
    public void withNoMerchantPickedNeitherTabOpensAChat() throws Exception {
        AdminActivity home = adminHome();
        // With no merchant picked, Go only shows a toast.
        tab(home, ClientMerchantChatFragment.class).findViewById(R.id.btn_go).performClick();
        assertEquals("Please Select at least one merchant", ShadowToast.getTextOfLatestToast());
        // Reset so the next check sees a toast from the grid click, not the one just read.
        ShadowToast.reset();
        GridView categories = (GridView) tab(home, ChatWithMerchantFragment.class).findViewById(R.id.gv_chat);
        categories.performItemClick(categories.getChildAt(0), 0, 0);
        assertEquals("Please Select at least one merchant", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void theSupportListFollowsChangesWhileOpenAndNotAfter() throws Exception {
        TestSupport.loggedInAs("1", "Quaveto Support", "9000000001", "3");
        // The controller is kept so the activity can be paused, stopped and destroyed later in the
        // test.
        ActivityController<AdminActivity> controller = Robolectric.buildActivity(AdminActivity.class).setup();
        final AdminActivity home = loaded(controller.get());
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(2);
        // With no support chats yet, the tab shows its empty view.
        TestSupport.waitFor(() -> tab(home, ChatAdminClientList.class).findViewById(R.id.rs_no_chat_found_admin).getVisibility() == View.VISIBLE);

        final RecyclerView clients = (RecyclerView) home.findViewById(R.id.chat_list_recycler_view_admin);
        // Added while the list is open, the entry appears without reopening the screen and the
        // empty view hides.
        FirebaseDatabase.getInstance().getReference("chat_list/1/2").setValue(new ChatListData("Asha Rao", "2", "gcm-client-2", "1"));
        TestSupport.waitFor(() -> clients.getChildCount() == 1);
        assertEquals(View.GONE, tab(home, ChatAdminClientList.class).findViewById(R.id.rs_no_chat_found_admin).getVisibility());
        FirebaseDatabase.getInstance().getReference("chat_list/1/4").setValue(new ChatListData("Vikram Singh", "4", "gcm-client-4", "1"));
        // A second client appends a second row, in the order added.
        TestSupport.waitFor(() -> clients.getChildCount() == 2 && text(clients.getChildAt(1), R.id.tv_chat_name).equals("Vikram Singh"));
        TestSupport.settle();
        // After settling, the adapter holds exactly two rows, so no update was counted twice.
        assertEquals(2, clients.getAdapter().getItemCount());

        controller.pause().stop().destroy();
        // Changes an entry after the home is destroyed; the test passes if settling then runs
        // without error.
        FirebaseDatabase.getInstance().getReference("chat_list/1/4").setValue(new ChatListData("Vikram S.", "4", "gcm-client-4", "1"));
        TestSupport.settle();
    }

    @Test
    public void leavingTheAdminHomeBeforeItsAnswersComeIsQuiet() throws Exception {
        TestSupport.loggedInAs("1", "Quaveto Support", "9000000001", "3");
        // Holding the server's monitor while the home is created and destroyed keeps any server
        // work that synchronizes on it from answering until the home is gone.
        synchronized (server) {
            ActivityController<AdminActivity> controller = Robolectric.buildActivity(AdminActivity.class).setup();
            ((ViewPager) controller.get().findViewById(R.id.pager)).setCurrentItem(1);
            controller.pause().stop().destroy();
        }
        // Two settles let the held-back answers arrive at the destroyed home; the test passes if
        // nothing fails.
        TestSupport.settle();
        TestSupport.settle();
    }

    @Test
    public void anAdminChatOpenedWithAClientIdReadsAndWritesTheStoresThread() throws Exception {
        ashaWrote("3", "Any paneer today?");
        TestSupport.loggedInAs("1", "Quaveto Support", "9000000001", "3");
        // Arguments as the chat fragment reads them for an admin opening a store's thread with one
        // client.
        Bundle arguments = new Bundle();
        arguments.putString("flag", "chatbundleadmin");
        arguments.putString("store_id", "3");
        arguments.putString("store_name", "Fresh Mart");
        arguments.putString("client_id", "2");
        arguments.putString("chat_selected_user_name", "Asha Rao");
        arguments.putString("chat_selected_user_gcm", "gcm-client-2");
        OrderonChatFragment fragment = new OrderonChatFragment();
        fragment.setArguments(arguments);
        FragmentActivity chat = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow adds the fragment synchronously, so its views exist on the next line.
        chat.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        final RecyclerView thread = (RecyclerView) chat.findViewById(R.id.char_recycler_view);
        TestSupport.waitFor(() -> thread.getChildCount() == 1);
        assertEquals("Asha Rao: Any paneer today?", row(thread, 0, false));
        TestSupport.send(chat, "Yes, fresh this morning");
        TestSupport.waitFor(() -> thread.getChildCount() == 2);
        // Firebase now holds two messages in that thread: the question and the answer.
        assertEquals(2, ((Map<?, ?>) TestSupport.firebase("chat/3/chat/2/chat_content")).size());
    }
}
