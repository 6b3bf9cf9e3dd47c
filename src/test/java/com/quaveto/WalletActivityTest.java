/*
 * Robolectric tests that drive WalletActivity and the screens around it (home, QR scanner,
 * notification list, the add-money flow and a bare WalletQRFragment) against the stub back end,
 * then check screen text, dialogs, toasts and the back end's seed tables. Each test starts in
 * setUp, which resets the stub back end, notes how long its passbook and notification tables are
 * so that rows() reports only rows a test added, and stores the prefs of user 2. A test switches
 * users by rewriting those prefs before it builds the next activity. tearDown clears
 * PayUBaseActivity's paid flag so that one top-up test cannot leak into another.
 */
package com.quaveto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import Config.ConstValue;
import fragments.WalletQRFragment;

import backend.StubServer;

/**
 * Native graphics mode gives bitmaps real pixels, which the QR test needs when it measures the
 * generated code and has the scanner read the saved picture back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WalletActivityTest {

    private StubServer server;
    /**
     * Table lengths right after the reset; rows() starts reading at these indices.
     */
    private int seededPassbook, seededNotifications;

    /**
     * server() must run first: it lays the seed data anew, so the lengths read next are the seeded
     * ones.
     */
    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        seededPassbook = server.db.getJSONArray("passbook").length();
        seededNotifications = server.db.getJSONArray("notifications").length();
        TestSupport.loggedInAs("2", "Asha Rao", "9876543210", "1");
    }

    /**
     * Only paidTopUpCreditsTheWalletAndReturnsToIt sets the flag, and it is static, so it is
     * cleared after every test.
     */
    @After
    public void tearDown() {
        PayUBaseActivity.setPaid(false);
    }

    /** The phone's contacts: one contact, Vikram, whose number is written the way phones keep it. */
    public static class Contacts extends ContentProvider {
        /**
         * Ignores the URI, projection and selection and returns the same single row to every
         * query, so any contact or phone lookup gets Vikram; data1 holds the number in spaced,
         * dashed, country-code form.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "has_phone_number", "data1", "display_name"});
            cursor.addRow(new Object[]{"7", "1", "+91 99887-76655", "Vikram"});
            return cursor;
        }

        /**
         * Returning true lets Robolectric set the provider up; the write methods do nothing.
         */
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * The balance arrives from the stub back end after setup, so this waits, for up to ten
     * seconds, until the QR tab shows it before handing the wallet back.
     */
    private WalletActivity open(Intent intent) throws Exception {
        final WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> text(wallet, R.id.tv_balance_qr).length() > 0);
        return wallet;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Reads the message of the latest dialog; a test must already have caused a dialog to show.
     */
    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Clicks the positive button of the latest dialog, then idles the main looper so the work that
     * click posts runs before the test goes on.
     */
    private static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The user's current wallet value in the stub back end, as the string it is stored as.
     */
    private String wallet(String userId) throws Exception {
        return server.user("id", userId).getString("wallet");
    }

    /** The rows added to a seed table for that user, as "type amount description" or "title: message". */
    private String rows(String table, String userId) throws Exception {
        JSONArray rows = server.db.getJSONArray(table);
        StringBuilder found = new StringBuilder();
        // Any table name other than passbook starts at the notification count. Example: with 3
        // seeded passbook rows and 2 added, only indices 3 and 4 are read.
        for (int i = table.equals("passbook") ? seededPassbook : seededNotifications; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (row.getString("user_id").equals(userId)) {
                // Passbook rows read as "type amount description" and notifications as "title:
                // message"; each ends in ";", so "" means nothing was added for that user.
                found.append(table.equals("passbook") ? row.getString("type") + " " + row.getString("amount") + " "
                        + row.getString("description") : row.getString("title") + ": " + row.getString("message")).append(";");
            }
        }
        return found.toString();
    }

    @Test
    public void homeOpensTheWalletShowingTheBalance() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btn_wallet).performClick();
        // The home button's started intent is opened as the wallet, just as the framework would.
        final WalletActivity wallet = open(shadowOf(home).getNextStartedActivity());
        assertEquals("500", text(wallet, R.id.tv_balance_qr));
        // The send tab fills its balance on its own, later than the QR tab, so it is waited for.
        TestSupport.waitFor(() -> text(wallet, R.id.tv_balance_send).equals("500"));
        // The pager holds three tabs: pay, send and request; the request test moves to index 2.
        assertEquals(3, ((ViewPager) wallet.findViewById(R.id.wallet_pager)).getAdapter().getCount());
    }

    @Test
    public void savedQrIsScannedAndPaidThenATypedPaymentGoesToTheTypedNumber() throws Exception {
        // Vikram shows his QR code and saves it; the saved picture lands in a file.
        TestSupport.loggedInAs("4", "Vikram Singh", "9988776655", "1");
        // Opened as Vikram, user 4, so the QR code shown is his own.
        WalletActivity payee = open(new Intent());
        payee.findViewById(R.id.btn_pay_by_qr).performClick();
        Bitmap qr = ((BitmapDrawable) ((ImageView) payee.findViewById(R.id.iv_wallet_qr)).getDrawable()).getBitmap();
        assertEquals(500, qr.getWidth());
        File saved = File.createTempFile("wallet-qr", ".jpg");
        saved.deleteOnExit();
        // Whatever the save writes to the images URI ending in 1 goes into the temp file, so the
        // scanner can later pick the picture back up.
        shadowOf(payee.getContentResolver()).registerOutputStream(
                Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), new FileOutputStream(saved));
        payee.findViewById(R.id.btn_download_qr).performClick();
        assertEquals(payee.getString(R.string.image_saved), ShadowToast.getTextOfLatestToast());

        // Asha picks that picture in the scanner and pays him 50.
        TestSupport.loggedInAs("2", "Asha Rao", "9876543210", "1");
        // On setup the scanner starts a GET_CONTENT pick, which is answered below with the saved
        // file.
        QrScannerActivity scanner = Robolectric.buildActivity(QrScannerActivity.class).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(scanner).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(scanner).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(saved)));
        Intent scanned = shadowOf(scanner).getNextStartedActivity();
        // The scanner hands the decoded payee on to the wallet with scan set to "1".
        assertEquals("1", scanned.getStringExtra("scan"));
        final WalletActivity wallet = open(scanned);
        assertEquals("Vikram Singh", text(wallet, R.id.tv_qr_name_detail));
        type(wallet, R.id.et_enter_amount_qr, "50");
        wallet.findViewById(R.id.bt_button_pay_qr).performClick();
        // The confirmation names the payee's number before any money moves.
        assertTrue(dialogMessage().contains("9988776655"));
        yes();
        // 500 seeded minus 50 paid leaves 450; Vikram's 100 plus 50 makes 150.
        TestSupport.waitFor(() -> text(wallet, R.id.tv_balance_qr).equals("450"));
        assertEquals(wallet.getString(R.string.transaction_success), dialogMessage());
        assertEquals("150", wallet("4"));

        // A number typed next is the one paid, not the scanned payee.
        wallet.findViewById(R.id.btn_pay_by_mobile).performClick();
        // Typing a number on the pay tab after a scan must pay that number, here seeded user 3,
        // rather than the scanned Vikram.
        type(wallet, R.id.et_enter_mobile, "9123456780");
        type(wallet, R.id.et_enter_amount_qr, "20");
        wallet.findViewById(R.id.bt_button_pay_qr).performClick();
        yes();
        TestSupport.waitFor(() -> text(wallet, R.id.tv_balance_qr).equals("430"));
        // Vikram's 150 is unchanged, which shows the 20 went only to the typed number.
        assertEquals("1020", wallet("3"));
        assertEquals("150", wallet("4"));
        // Asha's passbook lists both payments in order, each naming its payee.
        assertEquals("paid 50 Paid to Vikram Singh;paid 20 Paid to Ravi Kumar;", rows("passbook", "2"));
        assertEquals("received 50 From Asha Rao;", rows("passbook", "4"));
        assertEquals("Money received: Asha Rao paid you Rs. 50;", rows("notifications", "4"));
    }

    @Test
    public void payTabRefusesABadNumberOneselfUnderTenAndMoreThanTheBalance() throws Exception {
        WalletActivity wallet = open(new Intent());
        wallet.findViewById(R.id.btn_pay_by_mobile).performClick();
        // Five digits are refused with a toast, and the number field is cleared.
        type(wallet, R.id.et_enter_mobile, "12345");
        type(wallet, R.id.et_enter_amount_qr, "50");
        wallet.findViewById(R.id.bt_button_pay_qr).performClick();
        assertEquals(wallet.getString(R.string.dialog_enter_number_again), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(wallet, R.id.et_enter_mobile));

        // Asha's own number in phone format is recognised as hers once normalised, so the payment
        // is refused.
        type(wallet, R.id.et_enter_mobile, "+91 98765-43210");
        wallet.findViewById(R.id.bt_button_pay_qr).performClick();
        assertEquals(wallet.getString(R.string.cannot_pay_your_self), dialogMessage());

        type(wallet, R.id.et_enter_mobile, "9988776655");
        // Amounts under 10 are refused with a toast.
        type(wallet, R.id.et_enter_amount_qr, "5");
        wallet.findViewById(R.id.bt_button_pay_qr).performClick();
        assertEquals(wallet.getString(R.string.lessthan_10), ShadowToast.getTextOfLatestToast());

        type(wallet, R.id.et_enter_mobile, "9988776655");
        // 600 is more than the 500 balance, so a dialog refuses it before the back end is asked.
        type(wallet, R.id.et_enter_amount_qr, "600");
        wallet.findViewById(R.id.bt_button_pay_qr).performClick();
        assertEquals(wallet.getString(R.string.transfer_more_than), dialogMessage());

        // One's own QR code, scanned, is refused too.
        WalletActivity scanned = open(new Intent().putExtra("scan", "1").putExtra("name", "Asha Rao")
                .putExtra("mobile", "9876543210").putExtra("user_id", "2"));
        // A scan carrying Asha's own user id is refused in the same way.
        type(scanned, R.id.et_enter_amount_qr, "50");
        scanned.findViewById(R.id.bt_button_pay_qr).performClick();
        assertEquals(wallet.getString(R.string.cannot_pay_your_self), dialogMessage());
        // Gives any request that slipped out time to arrive, so the checks below would catch it.
        TestSupport.settle();
        assertEquals("500", wallet("2"));
        assertEquals("", rows("passbook", "2"));
    }

    @Test
    public void sendsToAPickedContactAndTheServerRefusesAShortWallet() throws Exception {
        // Routes queries on contact URIs to the Contacts provider above.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        final WalletActivity wallet = open(new Intent());
        TestSupport.waitFor(() -> text(wallet, R.id.tv_balance_send).equals("500"));
        wallet.findViewById(R.id.iv_contact_send).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(wallet).getNextStartedActivityForResult();
        // The picked contact URI ends in 7, the _id of the provider's row.
        shadowOf(wallet).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        // "+91 99887-76655" arrives in the field as "9988776655", without country code or
        // separators.
        assertEquals("9988776655", text(wallet, R.id.et_contact_send));
        type(wallet, R.id.et_amount_send, "100");
        wallet.findViewById(R.id.bt_wallet_send).performClick();
        yes();
        // 500 minus 100 is 400 for Asha; Vikram's 100 plus 100 is 200.
        TestSupport.waitFor(() -> text(wallet, R.id.tv_balance_send).equals("400"));
        assertEquals(wallet.getString(R.string.transaction_success), dialogMessage());
        assertEquals("200", wallet("4"));
        assertEquals("paid 100 Sent to Vikram Singh;", rows("passbook", "2"));
        assertEquals("Money received: Asha Rao sent you Rs. 100;", rows("notifications", "4"));

        // The wallet shrank elsewhere since the balance was read: the server refuses.
        server.user("id", "2").put("wallet", "20");
        // Both fields are typed afresh so the second send does not depend on what the first left
        // behind.
        type(wallet, R.id.et_contact_send, "9988776655");
        type(wallet, R.id.et_amount_send, "100");
        wallet.findViewById(R.id.bt_wallet_send).performClick();
        yes();
        // The screen still shows 400, so the local check lets 100 through; only the back end,
        // which now holds 20, refuses it, and the app shows that as the same too-much dialog.
        TestSupport.waitFor(() -> dialogMessage().equals(wallet.getString(R.string.transfer_more_than)));
        assertEquals("200", wallet("4"));
    }

    @Test
    public void requestsMoneyRefusingUnderTenAndTheAskedUserPaysFromTheNotification() throws Exception {
        final WalletActivity wallet = open(new Intent());
        ((ViewPager) wallet.findViewById(R.id.wallet_pager)).setCurrentItem(2);
        // Index 2 is the request tab, which fetches its own balance.
        TestSupport.waitFor(() -> text(wallet, R.id.tv_balance_request).equals("500"));
        type(wallet, R.id.et_contact_request, "9988776655");
        type(wallet, R.id.et_amount_request, "5");
        wallet.findViewById(R.id.bt_wallet_request).performClick();
        assertEquals(wallet.getString(R.string.lessthan_10), ShadowToast.getTextOfLatestToast());

        type(wallet, R.id.et_amount_request, "50");
        wallet.findViewById(R.id.bt_wallet_request).performClick();
        yes();
        TestSupport.waitFor(() -> dialogMessage().equals("Your request for Rs. 50 was sent to Vikram Singh"));
        // The request reaches Vikram as a notification naming Asha and her number.
        assertEquals("Money request: Asha Rao (9876543210) asks you for Rs. 50;", rows("notifications", "4"));
        // A request moves no money: Vikram's seeded 100 is untouched.
        assertEquals("100", wallet("4"));

        // Vikram touches the request in his notifications; the wallet offers to send Asha the 50.
        TestSupport.loggedInAs("4", "Vikram Singh", "9988776655", "1");
        NotificationFrgActivity notifications = Robolectric.buildActivity(NotificationFrgActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) notifications.findViewById(R.id.recycler_user_view_noti);
        // The notification list loads from the back end, so the test waits for its first row.
        TestSupport.waitFor(() -> list.getChildCount() > 0);
        // The first row is clicked; the test expects it to be Asha's request.
        list.getChildAt(0).performClick();
        final WalletActivity payer = open(shadowOf(notifications).getNextStartedActivity());
        assertEquals(payer.getString(R.string.your_frnd) + "Asha Rao" + payer.getString(R.string.wants) + "50", dialogMessage());
        yes();
        // Accepting fills the send tab with the requester's number and the amount asked.
        assertEquals("9876543210|50", text(payer, R.id.et_contact_send) + "|" + text(payer, R.id.et_amount_send));
        payer.findViewById(R.id.bt_wallet_send).performClick();
        yes();
        // Vikram's 100 minus 50 is 50, and Asha's 500 plus 50 is 550.
        TestSupport.waitFor(() -> text(payer, R.id.tv_balance_send).equals("50"));
        assertEquals("550", wallet("2"));
    }

    /** Adds money through AddWalletBalance and PayUBizPayment; the PayU screen answers as set. */
    private PayUBizPayment addMoney(String amount) throws Exception {
        AddWalletBalance add = Robolectric.buildActivity(AddWalletBalance.class).setup().get();
        type(add, R.id.et_add_amount, amount);
        add.findViewById(R.id.bt_add_money).performClick();
        // Builds the payment screen from the intent AddWalletBalance started.
        final PayUBizPayment payu = Robolectric.buildActivity(PayUBizPayment.class, shadowOf(add).getNextStartedActivity()).setup().get();
        // The payment screen starts the gateway activity some time after setup, so this waits for
        // it to appear.
        TestSupport.waitFor(() -> shadowOf(payu).peekNextStartedActivity() != null);
        Intent sdk = shadowOf(payu).getNextStartedActivity();
        final PayUBaseActivity gateway = Robolectric.buildActivity(PayUBaseActivity.class, sdk).setup().get();
        TestSupport.waitFor(gateway::isFinishing);
        // Hands the gateway's result code and intent back to the payment screen, as the framework
        // would when the gateway finishes.
        shadowOf(payu).receiveResult(sdk, shadowOf(gateway).getResultCode(), shadowOf(gateway).getResultIntent());
        // The payment screen finishes whether or not the gateway reports payment.
        assertTrue(payu.isFinishing());
        return payu;
    }

    @Test
    public void unpaidTopUpAddsNothing() throws Exception {
        PayUBizPayment payu = addMoney("100");
        // With the paid flag left false, the gateway's answer is shown as data that could not be
        // received.
        assertEquals(payu.getString(R.string.could_not_receive_data), ShadowToast.getTextOfLatestToast());
        // No wallet screen follows an unpaid top-up.
        assertEquals(null, shadowOf(payu).getNextStartedActivity());
        assertEquals("500", wallet("2"));
        assertEquals("", rows("passbook", "2"));
    }

    @Test
    public void paidTopUpCreditsTheWalletAndReturnsToIt() throws Exception {
        PayUBaseActivity.setPaid(true);
        PayUBizPayment payu = addMoney("100");
        assertEquals(payu.getString(R.string.transaction_success), ShadowToast.getTextOfLatestToast());
        // 500 plus the 100 added is 600, logged as a PayU top-up.
        assertEquals("600", wallet("2"));
        assertEquals("added 100 Added to wallet through PayU;", rows("passbook", "2"));
        // After a paid top-up the payment screen opens the wallet, which shows the new balance and
        // a success dialog.
        WalletActivity wallet = open(shadowOf(payu).getNextStartedActivity());
        assertEquals("600", text(wallet, R.id.tv_balance_qr));
        assertEquals(wallet.getString(R.string.successfully_added) + " 100", dialogMessage());
    }

    private void saysSomethingWentWrong(Activity activity) throws Exception {
        // The resource string is compared first, so a missing toast reads as not yet instead of
        // throwing.
        TestSupport.waitFor(() -> activity.getString(R.string.something_went_wrong).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void withoutItsBalanceTheWalletSaysSoYetPaysAndSends() throws Exception {
        // The balance endpoint fails for the whole test.
        server.fail(ConstValue.JSON_GET_WALLET_BALANCE);
        // Built directly instead of through open(), which would wait for a balance that never
        // arrives.
        final WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class, new Intent()).setup().get();
        final ViewPager pager = (ViewPager) wallet.findViewById(R.id.wallet_pager);
        // The pay and send tabs each hide their progress bar once the failed balance call returns;
        // instantiateItem hands back the fragment already in place.
        for (int i = 0; i < 2; i++) {
            final View tab = ((Fragment) pager.getAdapter().instantiateItem(pager, i)).getView();
            TestSupport.waitFor(() -> tab.findViewById(R.id.pb_wallet).getVisibility() == View.GONE);
        }
        saysSomethingWentWrong(wallet);

        wallet.findViewById(R.id.btn_pay_by_mobile).performClick();
        type(wallet, R.id.et_enter_mobile, "9988776655");
        type(wallet, R.id.et_enter_amount_qr, "50");
        wallet.findViewById(R.id.bt_button_pay_qr).performClick();
        yes();
        // Without a known balance, a payment still goes through: Vikram's 100 plus 50 makes 150.
        TestSupport.waitFor(() -> wallet("4").equals("150"));

        type(wallet, R.id.et_contact_send, "9988776655");
        type(wallet, R.id.et_amount_send, "100");
        wallet.findViewById(R.id.bt_wallet_send).performClick();
        yes();
        TestSupport.waitFor(() -> wallet("4").equals("250"));
        // Asha's 500 minus 50 and 100 leaves 350.
        assertEquals("350", wallet("2"));
    }

    @Test
    public void aPaymentOrTransferThatFailsSaysSo() throws Exception {
        // Both the pay-at-store and the send endpoints fail, so each flow should end in the same
        // toast.
        server.fail(ConstValue.PAY_AT_STORE);
        server.fail(ConstValue.JSON_SEND_MONEY);
        final WalletActivity wallet = open(new Intent());
        wallet.findViewById(R.id.btn_pay_by_mobile).performClick();
        type(wallet, R.id.et_enter_mobile, "9988776655");
        type(wallet, R.id.et_enter_amount_qr, "50");
        wallet.findViewById(R.id.bt_button_pay_qr).performClick();
        yes();
        saysSomethingWentWrong(wallet);

        // Cleared so that the second wait cannot be met by the toast the failed payment already
        // showed.
        ShadowToast.reset();
        TestSupport.waitFor(() -> text(wallet, R.id.tv_balance_send).equals("500"));
        type(wallet, R.id.et_contact_send, "9988776655");
        type(wallet, R.id.et_amount_send, "100");
        wallet.findViewById(R.id.bt_wallet_send).performClick();
        yes();
        saysSomethingWentWrong(wallet);
        // Vikram's seeded 100 shows that neither failed call moved money.
        assertEquals("100", wallet("4"));
    }

    @Test
    public void thePayTabWithoutAScanArgumentPaysTheTypedNumber() throws Exception {
        // A bare host activity shows the pay tab on its own, outside WalletActivity.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        WalletQRFragment pay = new WalletQRFragment();
        // An empty Bundle carries no scan argument, so the tab should pay the typed number.
        pay.setArguments(new Bundle());
        // commitNow attaches the fragment's views at once, so findViewById on the host finds them.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, pay).commitNow();
        host.findViewById(R.id.btn_pay_by_mobile).performClick();
        type(host, R.id.et_enter_mobile, "9988776655");
        type(host, R.id.et_enter_amount_qr, "50");
        host.findViewById(R.id.bt_button_pay_qr).performClick();
        assertTrue(dialogMessage().contains("9988776655"));
        yes();
        TestSupport.waitFor(() -> wallet("4").equals("150"));
    }

    @Test
    public void aQrCodeThatCannotBeSavedSaysSo() throws Exception {
        WalletActivity wallet = open(new Intent());
        wallet.findViewById(R.id.btn_pay_by_qr).performClick();
        // This stream accepts every byte but throws on close, so saving the QR code fails at its
        // last step.
        shadowOf(wallet.getContentResolver()).registerOutputStream(
                Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), new OutputStream() {
                    public void write(int b) {
                    }

                    public void close() throws IOException {
                        throw new IOException("storage full");
                    }
                });
        wallet.findViewById(R.id.btn_download_qr).performClick();
        // That failure is shown as the general something-went-wrong toast.
        assertEquals(wallet.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
    }
}
