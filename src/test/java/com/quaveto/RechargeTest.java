/*
 * Drives the recharge screens end to end under Robolectric against the stub back end: each test
 * opens RechargeActivity or the plan screens that lead back to it, fills a pager tab, taps its
 * button and answers the dialog. setUp logs in user id "2" and records how long the passbook is.
 * The recharge helper then checks both the wallet drop and the exact passbook rows added since
 * that mark, and moves the mark forward, so several recharges in one test are each checked on
 * their own. Operator detection and server replies finish asynchronously, so the tests poll
 * conditions through TestSupport.waitFor instead of asserting at once.
 */
package com.quaveto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import Config.ConstValue;
import backend.StubServer;

/** Recharges (mobile prepaid and postpaid, DTH, data card) paid from the wallet, and browsing plans. */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest {

    /**
     * Shared stub back end; its db JSON holds the users and passbook rows the assertions read, and
     * tests edit it directly to simulate changes made on the server side.
     */
    private StubServer server;
    /**
     * Index of the first passbook row not yet checked; added() reads from here, and recharge()
     * moves it to the end after each verified payment.
     */
    private int seededPassbook;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        // Taken before any recharge, so rows already seeded in the stub are never counted by
        // added().
        seededPassbook = server.db.getJSONArray("passbook").length();
        // The id "2" here is the same user that wallet() and the tests look up through
        // server.user("id", "2").
        TestSupport.loggedInAs("2", "Asha Rao", "9876543210", "1");
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // Checks the started intent's target class before building it, so a wrong screen fails
        // here rather than later as a cast error or missing view.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The view of pager tab i, shown. */
    private static View tab(Activity activity, int pagerId, int i) {
        ViewPager pager = (ViewPager) activity.findViewById(pagerId);
        pager.setCurrentItem(i);
        // Idling the main looper lets the pager build and attach page i, so the fragment's view is
        // present when it is read below.
        shadowOf(Looper.getMainLooper()).idle();
        return ((Fragment) pager.getAdapter().instantiateItem(pager, i)).getView();
    }

    /** The mobile tab, with Asha's own number typed and its operator (Vodafone) detected. */
    private static View vodafoneNumberTyped(RechargeActivity recharge) throws Exception {
        final View form = tab(recharge, R.id.recharge_pager, 0);
        type(form, R.id.et_number, "9876543210");
        // Detection runs asynchronously; callers rely on the operator spinner having reached
        // position 6 before they go on.
        TestSupport.waitFor(() -> selected(form, R.id.spinner) == 6);
        return form;
    }

    private static RechargeActivity open() {
        return Robolectric.buildActivity(RechargeActivity.class).setup().get();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void type(View view, int id, String text) {
        ((EditText) view.findViewById(id)).setText(text);
    }

    private static int selected(View view, int id) {
        return ((Spinner) view.findViewById(id)).getSelectedItemPosition();
    }

    private static String dialogMessage() {
        // Gives the empty string when no dialog has appeared yet, so waitFor conditions can call
        // contains or equals without a null check.
        return ShadowDialog.getLatestDialog() == null ? ""
                : ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click only posts work to the main looper; idling runs it before the caller starts
        // polling for the next dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Types the amount, taps Recharge, says yes and waits for "successful": Asha's wallet of 500 paid
     * it, and her passbook has the row with the operator code sent.
     */
    private void recharge(final View form, int amountField, String amount, int button, final String number,
                          String operator) throws Exception {
        // Parsed as an int, so the wallet must hold a whole number; the test with a fractional
        // wallet does not go through this helper.
        int before = Integer.parseInt(wallet());
        type(form, amountField, amount);
        form.findViewById(button).performClick();
        // The first dialog is the confirmation, recognised by the number it quotes; yes() then
        // sends the recharge.
        TestSupport.waitFor(() -> dialogMessage().contains(number));
        yes();
        TestSupport.waitFor(() -> dialogMessage().equals(form.getContext().getString(R.string.recharge_successful)));
        // Worked example: a wallet of "500" and an amount of "199" must leave the wallet as "301".
        assertEquals(String.valueOf(before - Integer.parseInt(amount)), wallet());
        // Exactly one row must have been added since the mark, such as "paid 199 Recharge of
        // 9876543210 (VF);"; a second row or a missing one makes the strings differ.
        assertEquals("paid " + amount + " Recharge of " + number + " (" + operator + ");", added());
        // Moves the mark past the row just checked, so the next recharge in the same test sees
        // only its own rows.
        seededPassbook = server.db.getJSONArray("passbook").length();
    }

    /** The passbook rows added for Asha since the last recharge, as "type amount description;". */
    private String added() throws Exception {
        JSONArray rows = server.db.getJSONArray("passbook");
        StringBuilder found = new StringBuilder();
        // Starts at the mark, not at zero; when no row has been added since, the result is the
        // empty string.
        for (int i = seededPassbook; i < rows.length(); i++) {
            found.append(rows.getJSONObject(i).getString("type")).append(' ').append(rows.getJSONObject(i).getString("amount"))
                    .append(' ').append(rows.getJSONObject(i).getString("description")).append(';');
        }
        return found.toString();
    }

    private String wallet() throws Exception {
        // The wallet is stored as a string, so assertions compare text such as "500" or "100".
        return server.user("id", "2").getString("wallet");
    }

    @Test
    public void homeOpensRechargeAndAPrepaidNumberIsDetectedAndRecharged() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btn_recharge).performClick();
        RechargeActivity recharge = start(RechargeActivity.class, shadowOf(home).getNextStartedActivity());
        final View form = tab(recharge, R.id.recharge_pager, 0);
        // Prepaid is selected by default, and the postpaid operator spinner stays hidden until
        // postpaid is chosen.
        assertTrue(((RadioButton) form.findViewById(R.id.rb_mobile_prepaid)).isChecked());
        assertEquals(View.GONE, form.findViewById(R.id.spinnerpost).getVisibility());

        vodafoneNumberTyped(recharge);
        recharge(form, R.id.et_mobile_amount, "199", R.id.mobile_recharge_id, "9876543210", "VF");
        // A successful recharge empties the number field.
        assertEquals("", text(form, R.id.et_number));
    }

    @Test
    public void postpaidRechargeOfAPickedContact() throws Exception {
        // Registers the contacts provider defined in WalletActivityTest, so the picked contact URI
        // below resolves to a stored number.
        Robolectric.setupContentProvider(WalletActivityTest.Contacts.class, ContactsContract.AUTHORITY);
        RechargeActivity recharge = open();
        final View form = tab(recharge, R.id.recharge_pager, 0);
        form.findViewById(R.id.rb_mobile_postpaid).performClick();
        // Choosing postpaid shows its own operator spinner and hides plan browsing for the mobile
        // form.
        assertEquals(View.VISIBLE, form.findViewById(R.id.spinnerpost).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.browse_plan_mobile).getVisibility());

        form.findViewById(R.id.contactid).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(recharge).getNextStartedActivityForResult();
        // No picker UI runs here; the pick result is delivered by hand as the contacts URI with id
        // "7", which must fill in 9988776655.
        shadowOf(recharge).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        assertEquals("9988776655", text(form, R.id.et_number));
        // Detection on the picked number must move the postpaid spinner to position 1 before
        // paying, and the code then sent is "APOS".
        TestSupport.waitFor(() -> selected(form, R.id.spinnerpost) == 1);
        recharge(form, R.id.et_mobile_amount, "299", R.id.mobile_recharge_id, "9988776655", "APOS");

        // Each detected operator selects its own postpaid code: "8" Idea, "22" Vodafone.
        type(form, R.id.et_number, "9123456780");
        // Typing a new number reruns detection; the wait keeps the payment from going out with the
        // previous operator still selected.
        TestSupport.waitFor(() -> selected(form, R.id.spinnerpost) == 3);
        recharge(form, R.id.et_mobile_amount, "30", R.id.mobile_recharge_id, "9123456780", "IPOS");
        type(form, R.id.et_number, "9876543210");
        TestSupport.waitFor(() -> selected(form, R.id.spinnerpost) == 4);
        recharge(form, R.id.et_mobile_amount, "20", R.id.mobile_recharge_id, "9876543210", "VPOS");
    }

    @Test
    public void dthRecharge() throws Exception {
        RechargeActivity recharge = open();
        View form = tab(recharge, R.id.recharge_pager, 1);
        ((Spinner) form.findViewById(R.id.dth_spinner)).setSelection(3);
        type(form, R.id.et_subscriberid, "1012345678");
        // The DTH operator comes from the spinner position set by hand rather than from detection,
        // and its code "TS" must appear in the passbook row.
        recharge(form, R.id.et_dth_amount, "300", R.id.dth_recharge_id, "1012345678", "TS");
    }

    @Test
    public void dataCardRechargeWithTheOperatorDetected() throws Exception {
        RechargeActivity recharge = open();
        final View form = tab(recharge, R.id.recharge_pager, 2);
        type(form, R.id.et_datacard_number, "9876543210");
        // The data-card tab also detects the operator from the number, but selects position 5 and
        // sends "VFD" rather than the mobile tab's "VF".
        TestSupport.waitFor(() -> selected(form, R.id.spinner) == 5);
        recharge(form, R.id.et_datacard_amount, "98", R.id.datacard_recharge_id, "9876543210", "VFD");
    }

    /** Taps the first plan of the top-up tab of OfferActivity; returns the recharge screen it opens. */
    private RechargeActivity tapFirstTopUp(Intent offers) throws Exception {
        OfferActivity offer = start(OfferActivity.class, offers);
        // The offers screen has seven plan tabs; failedPlanRequestsEndTheWaitAndSaySo loops over
        // the same seven.
        assertEquals(7, ((ViewPager) offer.findViewById(R.id.offer_pager)).getAdapter().getCount());
        final RecyclerView plans = (RecyclerView) tab(offer, R.id.offer_pager, 0).findViewById(R.id.offer_rcyl_view);
        // Plans arrive from the stub server, so the list stays empty until the reply has been
        // bound.
        TestSupport.waitFor(() -> plans.getChildCount() > 0);
        plans.getChildAt(0).findViewById(R.id.card_id_offer).performClick();
        // Tapping a plan closes the offers screen and starts a new RechargeActivity that carries
        // the plan, which start() checks by class.
        assertTrue(offer.isFinishing());
        return start(RechargeActivity.class, shadowOf(offer).getNextStartedActivity());
    }

    /** Picks Delhi/NCR (circle "1") on the circle list. */
    private static Intent pickDelhi(SelectstateActivity circles) {
        RecyclerView list = (RecyclerView) circles.findViewById(R.id.state_list);
        // The fifth row is checked by its label before it is tapped, so a reordered circle list
        // fails here instead of silently picking another circle.
        assertEquals("Delhi/NCR", text(list.getChildAt(4), R.id.txt_state));
        list.getChildAt(4).performClick();
        return shadowOf(circles).getNextStartedActivity();
    }

    @Test
    public void browsePlansOfTheDetectedOperatorAndTapOneToFillTheForm() throws Exception {
        RechargeActivity recharge = open();
        View form = vodafoneNumberTyped(recharge);
        form.findViewById(R.id.browse_plan_mobile).performClick();
        SelectstateActivity circles = start(SelectstateActivity.class, shadowOf(recharge).getNextStartedActivity());

        RechargeActivity filled = tapFirstTopUp(pickDelhi(circles));
        // The first recharge screen is finishing; the chosen plan comes back in a new instance,
        // not in the old one.
        assertTrue(recharge.isFinishing());
        final View refilled = tab(filled, R.id.recharge_pager, 0);
        // The first top-up plan's amount, 100, and the typed number are carried through the circle
        // and offer screens into the new form, and detection runs again there.
        assertEquals("100", text(refilled, R.id.et_mobile_amount));
        assertEquals("9876543210", text(refilled, R.id.et_number));
        TestSupport.waitFor(() -> selected(refilled, R.id.spinner) == 6);
    }

    @Test
    public void browsePlansWithNoOperatorThroughTheOperatorGrid() throws Exception {
        RechargeActivity recharge = open();
        // With no number typed on the data-card tab, plan browsing opens the operator grid rather
        // than the circle list.
        tab(recharge, R.id.recharge_pager, 2).findViewById(R.id.bt_datacard_browse_plan).performClick();
        BrowseplanActivity grid = start(BrowseplanActivity.class, shadowOf(recharge).getNextStartedActivity());
        View airtel = ((GridView) grid.findViewById(R.id.browseplan_grid)).getChildAt(0);
        assertEquals("Airtel", text(airtel, R.id.txtTitle));
        airtel.findViewById(R.id.imageView1).performClick();
        SelectstateActivity circles = start(SelectstateActivity.class, shadowOf(grid).getNextStartedActivity());

        RechargeActivity filled = tapFirstTopUp(pickDelhi(circles));
        // The new recharge screen opens on tab 2, the data-card tab browsing started from, and
        // selects position 1, matching the first grid cell tapped.
        assertEquals(2, ((ViewPager) filled.findViewById(R.id.recharge_pager)).getCurrentItem());
        final View form = tab(filled, R.id.recharge_pager, 2);
        assertEquals("100", text(form, R.id.et_datacard_amount));
        TestSupport.waitFor(() -> selected(form, R.id.spinner) == 1);
    }

    @Test
    public void aShortWalletIsRefusedByTheAppAndByTheServer() throws Exception {
        RechargeActivity recharge = open();
        View form = vodafoneNumberTyped(recharge);
        type(form, R.id.et_mobile_amount, "500");
        form.findViewById(R.id.mobile_recharge_id).performClick();
        // Paying 500 from the 500 wallet is turned down on the device: it ends in the not-done
        // dialog, not a confirmation.
        TestSupport.waitFor(() -> dialogMessage().equals(recharge.getString(R.string.recharge_not_done)));

        // The wallet shrinks elsewhere after the balance was read: the server refuses.
        type(form, R.id.et_mobile_amount, "200");
        form.findViewById(R.id.mobile_recharge_id).performClick();
        TestSupport.waitFor(() -> dialogMessage().contains("9876543210"));
        // Lowering the wallet on the server after the confirmation shows but before yes() is what
        // forces the server-side refusal.
        server.user("id", "2").put("wallet", "100");
        yes();
        TestSupport.waitFor(() -> recharge.getString(R.string.recharge_failed).equals(ShadowToast.getTextOfLatestToast()));
        // The refusal charges nothing: the wallet keeps the lowered value and no passbook row is
        // added.
        assertEquals("100", wallet());
        assertEquals("", added());
    }

    @Test
    public void mobileFormRefusesABadNumberAnAmountUnderTenAndAt99000() throws Exception {
        RechargeActivity recharge = open();
        View form = tab(recharge, R.id.recharge_pager, 0);
        type(form, R.id.et_number, "12345");
        type(form, R.id.et_mobile_amount, "50");
        form.findViewById(R.id.mobile_recharge_id).performClick();
        assertEquals(recharge.getString(R.string.dialog_enter_number_again), ShadowToast.getTextOfLatestToast());
        // A five-digit number is rejected with a toast, and the number field is cleared.
        assertEquals("", text(form, R.id.et_number));

        // Spaces, a dash and a +91 prefix pass the number check, since the next message concerns
        // only the amount.
        type(form, R.id.et_number, "+91 98765-43210");
        type(form, R.id.et_mobile_amount, "9");
        form.findViewById(R.id.mobile_recharge_id).performClick();
        assertEquals(recharge.getString(R.string.add_more_than_10), ShadowToast.getTextOfLatestToast());
        type(form, R.id.et_mobile_amount, "99000");
        form.findViewById(R.id.mobile_recharge_id).performClick();
        // The amount checks give separate messages: 9 is under the minimum of 10, and 99000 is
        // refused as not valid.
        assertEquals(recharge.getString(R.string.enter_valid_amount), ShadowToast.getTextOfLatestToast());
        TestSupport.settle();
        // After settling, no dialog exists, so none of the three refused inputs reached the
        // confirmation step.
        assertEquals("", dialogMessage());
    }

    @Test
    public void aCircleWithNoPlansSaysSo() throws Exception {
        OfferActivity offer = Robolectric.buildActivity(OfferActivity.class, new Intent().putExtra("ocode", "22")
                .putExtra("scode", "2").putExtra("mobile", "mobile")).setup().get();
        final View topUp = tab(offer, R.id.offer_pager, 0);
        // With circle "2" the stub has no plans, so the top-up tab must show its no-data notice
        // and hide its progress bar.
        TestSupport.waitFor(() -> topUp.findViewById(R.id.rs_nodatafound).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, topUp.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void slipsElectricityTitleDocomoLabelAndRecycledOperatorCells() throws Exception {
        RechargeActivity recharge = open();
        // The title of pager tab 3 must be the electricity string resource.
        assertEquals(recharge.getString(R.string.recharge_electricity),
                ((ViewPager) recharge.findViewById(R.id.recharge_pager)).getAdapter().getPageTitle(3));

        BrowseplanActivity browse = Robolectric.buildActivity(BrowseplanActivity.class,
                new Intent().putExtra("mobile", "mobile")).setup().get();
        GridView grid = (GridView) browse.findViewById(R.id.browseplan_grid);
        View cell = grid.getAdapter().getView(0, null, grid);
        // Asking for position 8 with cell as the convertView must return that same view, so grid
        // cells are reused; the title and click below then come from position 8.
        assertEquals(cell, grid.getAdapter().getView(8, cell, grid));
        assertEquals("Tata Docomo", text(cell, R.id.txtTitle));
        cell.findViewById(R.id.imageView1).performClick();
        // The reused cell's click starts the next screen with ocode_ad "17", so it was rebound to
        // position 8 and not left on position 0.
        assertEquals("17", shadowOf(browse).getNextStartedActivity().getStringExtra("ocode_ad"));
    }

    @Test
    public void aWalletWithPaiseAndAnAmountThatIsNoWholeNumberCrashNoForm() throws Exception {
        // The stub wallet is set to "500.50", a value with a fractional part, and none of the
        // three forms may crash on it.
        server.user("id", "2").put("wallet", "500.50");
        RechargeActivity recharge = open();
        View mobile = vodafoneNumberTyped(recharge);
        // An 11-digit amount: 12345678901 is larger than the int maximum of 2147483647, and the
        // form must answer with the invalid-amount toast instead of throwing.
        type(mobile, R.id.et_mobile_amount, "12345678901");
        mobile.findViewById(R.id.mobile_recharge_id).performClick();
        assertEquals(recharge.getString(R.string.enter_valid_amount), ShadowToast.getTextOfLatestToast());

        View dth = tab(recharge, R.id.recharge_pager, 1);
        ((Spinner) dth.findViewById(R.id.dth_spinner)).setSelection(3);
        type(dth, R.id.et_subscriberid, "1012345678");
        // A decimal amount such as 150.5 gets the same invalid-amount toast.
        type(dth, R.id.et_dth_amount, "150.5");
        dth.findViewById(R.id.dth_recharge_id).performClick();
        assertEquals(recharge.getString(R.string.enter_valid_amount), ShadowToast.getTextOfLatestToast());
        type(dth, R.id.et_dth_amount, "300");
        dth.findViewById(R.id.dth_recharge_id).performClick();
        // A whole amount then reaches the confirmation dialog even though the wallet holds a
        // fraction.
        TestSupport.waitFor(() -> dialogMessage().contains("1012345678"));

        final View card = tab(recharge, R.id.recharge_pager, 2);
        type(card, R.id.et_datacard_number, "9876543210");
        TestSupport.waitFor(() -> selected(card, R.id.spinner) == 5);
        type(card, R.id.et_datacard_amount, "98");
        card.findViewById(R.id.datacard_recharge_id).performClick();
        TestSupport.waitFor(() -> dialogMessage().contains("9876543210"));
    }

    @Test
    public void failedPlanRequestsEndTheWaitAndSaySo() throws Exception {
        // Every plan request to the stub fails, so each of the seven tabs must stop its progress
        // bar and show its no-data notice.
        server.fail(ConstValue.JSON_GET_PLANS);
        OfferActivity offer = Robolectric.buildActivity(OfferActivity.class, new Intent().putExtra("ocode", "22")
                .putExtra("scode", "1").putExtra("mobile", "mobile")).setup().get();
        for (int i = 0; i < 7; i++) {
            final View plans = tab(offer, R.id.offer_pager, i);
            TestSupport.waitFor(() -> plans.findViewById(R.id.rs_nodatafound).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, plans.findViewById(R.id.progressBar).getVisibility());
        }
        // The latest toast after the failures is the generic error message.
        assertEquals(offer.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedDthRechargeSaysSoAndABalanceAnsweredAfterTheScreenLeftIsDropped() throws Exception {
        // The controller is kept so the activity can later be taken through pause, stop and
        // destroy.
        final ActivityController<RechargeActivity> controller = Robolectric.buildActivity(RechargeActivity.class).setup();
        View dth = tab(controller.get(), R.id.recharge_pager, 1);
        ((Spinner) dth.findViewById(R.id.dth_spinner)).setSelection(3);
        type(dth, R.id.et_subscriberid, "1012345678");
        type(dth, R.id.et_dth_amount, "300");
        // Failing this endpoint makes the DTH payment fail, so the DTH recharge request is sent to
        // it.
        server.fail(ConstValue.GET_PREPAID_MOBILE_RECHARGE);
        dth.findViewById(R.id.dth_recharge_id).performClick();
        TestSupport.waitFor(() -> dialogMessage().contains("1012345678"));
        yes();
        TestSupport.waitFor(() -> controller.get().getString(R.string.something_went_wrong).equals(ShadowToast.getTextOfLatestToast()));
        // The failed payment leaves the wallet at 500.
        assertEquals("500", wallet());

        dth.findViewById(R.id.dth_recharge_id).performClick();
        // Polls for up to 500 × 10 ms, stopping as soon as the main looper has work queued, so the
        // request from the second tap is in flight when the screen is destroyed.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(10);
        }
        // Settling after destroy delivers that late reply to a screen that has gone; the test
        // passes only if handling it does not throw.
        controller.pause().stop().destroy();
        TestSupport.settle();
    }

    @Test
    public void switchingPrepaidAndPostpaidSendsTheCodeOfTheShownOperator() throws Exception {
        RechargeActivity recharge = open();
        final View form = vodafoneNumberTyped(recharge);
        // Switching to postpaid and back must restore the prepaid operator, so the code sent below
        // is "VF" again rather than a postpaid code.
        form.findViewById(R.id.rb_mobile_postpaid).performClick();
        TestSupport.settle();
        form.findViewById(R.id.rb_mobile_prepaid).performClick();
        TestSupport.settle();
        recharge(form, R.id.et_mobile_amount, "50", R.id.mobile_recharge_id, "9876543210", "VF");

        // A BSNL number ("3") selects BSNL Postpaid.
        form.findViewById(R.id.rb_mobile_postpaid).performClick();
        type(form, R.id.et_number, "9000000001");
        // With postpaid chosen, this number must move the postpaid spinner to position 2, and the
        // code then sent is "BPOS".
        TestSupport.waitFor(() -> selected(form, R.id.spinnerpost) == 2);
        recharge(form, R.id.et_mobile_amount, "40", R.id.mobile_recharge_id, "9000000001", "BPOS");
    }
}
