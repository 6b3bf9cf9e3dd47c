/*
 * Supplies the four passbook tabs, showing all, paid, received and added transactions, plus their
 * localized titles. Each tab is a new fragment created without arguments. The
 * FragmentStatePagerAdapter base calls getItem on demand and asks for as many pages as getCount
 * returns, which is the tabCount given by the caller.
 */
package adapters;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.quaveto.R;

import fragments.PassbookAddedFragment;
import fragments.PassbookAllFragment;
import fragments.PassbookPaidFragment;
import fragments.PassbookReceivedFragment;

public class PassbookPager extends FragmentStatePagerAdapter {
    /**
     * Page count reported to the pager, while getItem and getPageTitle only cover positions 0 to
     * 3.
     */
    int tabCount;
    /**
     * Used only to look up the tab title strings.
     */
    Activity activity;

    public PassbookPager(FragmentManager fm, int tabCount, Activity activity) {
        super(fm);
        this.tabCount = tabCount;
        this.activity=activity;
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0:
                return new PassbookAllFragment();
            case 1:
                return new PassbookPaidFragment();

            case 2:
                return new PassbookReceivedFragment();

            case 3:
                return new PassbookAddedFragment();
            // Positions outside 0 to 3 return null, and getPageTitle also returns null for them.
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return tabCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title= null;
        switch (position){
            case 0:
                title=activity.getString(R.string.passbook_activity_all);
                break;
            case 1:
                title=activity.getString(R.string.passbook_activity_paid);
                break;
            case 2:
                title=activity.getString(R.string.passbook_activity_received);
                break;
            case 3:
                title=activity.getString(R.string.passbook_activity_added);
                break;
        }
        // Null when the position matched none of the four cases.
        return title;
    }
}
