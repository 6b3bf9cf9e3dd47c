/*
 * Checks the client's passbook and invite screens, both opened from a home whose session setUp
 * seeds with a March 2025 registration date and a refer code. The tab helpers reach each pager
 * page's fragment, wait for its progress bar to go and pick a month in its spinner. Rows are read
 * by binding the adapter directly. The tests cover the rows of each tab for one month, an empty
 * month, the list of months offered, a failing server, the invite share, and how many Volley
 * network threads the passbook keeps alive.
 */
package com.quaveto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import Config.ConstValue;
import backend.StubServer;

/** The client's passbook (four tabs of one month's rows) and the invite screen, opened from the home. */
@RunWith(RobolectricTestRunner.class)
public class PassbookTest {

    /**
     * Built fresh in every setUp, so each test starts from an untouched home.
     */
    private MainActivity home;

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        TestSupport.loggedInAs("2", "Asha Rao", "9876543210", "1");
        // The registration date sets the earliest month the spinners offer, and the refer code is
        // the one the invite share carries.
        RuntimeEnvironment.getApplication().getSharedPreferences(ConstValue.MAIN_PREF, Context.MODE_PRIVATE).edit()
                .putString("user_reg_date", "2025-03-14").putString("refer_code", "ASHA2").commit();
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private <T extends android.app.Activity> T open(int button, Class<T> type) {
        home.findViewById(button).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // Built from the Intent the home started, so the new screen gets whatever extras the
        // button added.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** The view of tab i, shown, once its first month has loaded. */
    private View tab(PassbookActivity passbook, int i) throws Exception {
        ViewPager pager = (ViewPager) passbook.findViewById(R.id.pager_passbook);
        pager.setCurrentItem(i);
        // setCurrentItem comes first so page i is the one shown; the adapter is then asked for
        // that page's fragment so its view can be searched.
        final View view = ((Fragment) pager.getAdapter().instantiateItem(pager, i)).getView();
        waitUntilLoaded(view);
        return view;
    }

    private static void waitUntilLoaded(final View view) throws Exception {
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return view.findViewById(R.id.progressBar).getVisibility() == View.GONE;
            }
        });
    }

    /** Picks the month and returns the rows shown for it: sign, amount and title. */
    private static List<String> pick(View view, String month) throws Exception {
        Spinner spinner = (Spinner) view.findViewById(R.id.month_spinner);
        // There is no break, so every entry equal to month is selected in turn and the last one
        // wins; a month not in the spinner leaves the selection as it was.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(month)) {
                spinner.setSelection(i);
            }
        }
        // settle lets the selection start its reload before waitUntilLoaded looks at the progress
        // bar, which would otherwise still be hidden from the earlier month.
        TestSupport.settle();
        waitUntilLoaded(view);
        List<String> rows = new ArrayList<String>();
        RecyclerView list = (RecyclerView) view.findViewById(R.id.rv_passbook_all);
        // Rows are bound into new holders instead of read from child views, so rows that would be
        // off screen count too; while rl_full is hidden the loop never runs and the result is
        // empty.
        for (int i = 0; view.findViewById(R.id.rl_full).isShown() && i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(holder, i);
            rows.add(text(holder.itemView, R.id.tv_add_minus) + text(holder.itemView, R.id.tv_amount) + " " + text(holder.itemView, R.id.tv_title));
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void eachTabListsItsRowsOfTheChosenMonth() throws Exception {
        PassbookActivity passbook = open(R.id.btn_passbook, PassbookActivity.class);
        // In title order: All has all three April rows, Paid only the minus row, Received the
        // money in from Ravi Kumar, Added the top-up.
        List<List<String>> april = Arrays.asList(
                Arrays.asList("+300 Wallet top-up", "+150 Received from Ravi Kumar", "-199 Recharge of 9876543210"),
                Arrays.asList("-199 Recharge of 9876543210"),
                Arrays.asList("+150 Received from Ravi Kumar"),
                Arrays.asList("+300 Wallet top-up"));
        String[] titles = {"All", "Paid", "Received", "Added"};
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], ((ViewPager) passbook.findViewById(R.id.pager_passbook)).getAdapter().getPageTitle(i));
            // Each tab loads on its own, so every tab is shown, waited for and given its own month
            // pick.
            assertEquals(april.get(i), pick(tab(passbook, i), "2025-April"));
        }
    }

    @Test
    public void aMonthWithNoRowsShowsTheNoDataView() throws Exception {
        View all = tab(open(R.id.btn_passbook, PassbookActivity.class), 0);
        // April is picked first to prove the tab had rows, so the empty result for May comes from
        // the new month and not from a tab that never loaded.
        assertEquals(3, pick(all, "2025-April").size());
        assertEquals(new ArrayList<String>(), pick(all, "2025-May"));
        assertTrue(all.findViewById(R.id.rs_nodatafound).isShown());
    }

    @Test
    public void everyTabListsTheMonthsFromAnEarlierYearsRegistrationToNow() throws Exception {
        List<String> months = new ArrayList<String>();
        Calendar month = Calendar.getInstance();
        String[] names = new DateFormatSymbols().getMonths();
        // Compares months as year × 12 + month index: March 2025 is 2025 × 12 + 2 = 24302, so the
        // loop runs from the current month back to the registration month, newest first.
        while (month.get(Calendar.YEAR) * 12 + month.get(Calendar.MONTH) >= 2025 * 12 + Calendar.MARCH) {
            // Month names come from DateFormatSymbols in the default locale, which gives the same
            // form as the 2025-April labels the picks use.
            months.add(month.get(Calendar.YEAR) + "-" + names[month.get(Calendar.MONTH)]);
            month.add(Calendar.MONTH, -1);
        }
        PassbookActivity passbook = open(R.id.btn_passbook, PassbookActivity.class);
        for (int i = 0; i < 4; i++) {
            Spinner spinner = (Spinner) tab(passbook, i).findViewById(R.id.month_spinner);
            List<String> shown = new ArrayList<String>();
            for (int j = 0; j < spinner.getCount(); j++) {
                shown.add(spinner.getItemAtPosition(j).toString());
            }
            // All four tabs must offer the identical list, in the identical order.
            assertEquals(months, shown);
        }
    }

    @Test
    public void inviteShowsBothPointsAndSharesTheReferCode() throws Exception {
        final InviteActivity invite = open(R.id.btn_invite, InviteActivity.class);
        final TextView points = (TextView) invite.findViewById(R.id.tv_invite);
        // The points line shows once the invite data has arrived, so it is awaited.
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return points.isShown();
            }
        });
        // strings.xml's trailing spaces don't survive aapt, hence the optional ones.
        assertTrue(points.getText().toString().matches("You earn ?50 points and your friend earns ?25"));
        invite.findViewById(R.id.btn_ivite).performClick();
        Intent chooser = shadowOf(invite).getNextStartedActivity();
        // The share goes through a chooser, so the real text/plain Intent is the chooser's
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        // The share text has to carry the refer code ASHA2 that setUp stored.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).matches("I get ?50 and you get ?25 Join me on Quaveto with my refer code ?ASHA2 .*"));
    }

    @Test
    public void aMonthThatFailsToLoadShowsTheNoDataViewAndSaysSo() throws Exception {
        // The passbook details endpoint is made to fail before the screen opens, so every tab's
        // first month fails.
        StubServer.ensureStarted().fail(ConstValue.JSON_GET_PASSBOOK_DETAILS);
        PassbookActivity passbook = open(R.id.btn_passbook, PassbookActivity.class);
        for (int i = 0; i < 4; i++) {
            assertTrue(tab(passbook, i).findViewById(R.id.rs_nodatafound).isShown());
        }
        // At least one tab's failure is shown as the something_went_wrong toast.
        assertEquals(passbook.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
    }

    private static long volleyThreads() {
        // Counts live Volley NetworkDispatcher threads; each running RequestQueue owns its own, so
        // the count tracks how many queues are up.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher && t.isAlive()).count();
    }

    @Test
    public void monthPicksShareTheTabsThreadsWhichEndWithThePassbook() throws Exception {
        final long before = volleyThreads();
        home.findViewById(R.id.btn_passbook).performClick();
        // The controller is kept so the passbook can be destroyed at the end.
        ActivityController<PassbookActivity> passbook = Robolectric.buildActivity(PassbookActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        View paid = tab(passbook.get(), 1);
        // Count once the Paid tab has loaded its first month.
        long opened = volleyThreads();
        assertEquals(1, pick(paid, "2025-April").size());
        pick(paid, "2025-May");
        pick(paid, "2025-March");
        // Three more month picks must add no dispatcher threads, so each reload goes through the
        // queue that was already running.
        assertTrue(volleyThreads() <= opened);
        passbook.pause().stop().destroy();
        // The count has to drop back to its level before the passbook opened, which needs the
        // passbook's queue stopped when the screen is destroyed.
        TestSupport.waitFor(() -> volleyThreads() <= before);
    }
}
