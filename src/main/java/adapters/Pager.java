/*
 * Supplies the fragments and tab titles for a recharge pager with four pages: mobile, DTH, data
 * card and electricity. The FragmentStatePagerAdapter base calls getItem for a new fragment
 * whenever it must show a page that has no live instance. getCount, which returns the caller's
 * tabCount, bounds how many pages it asks for. The mobile and data card pages both receive the
 * Bundle passed to the constructor as their arguments.
 */
package adapters;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.quaveto.R;

import fragments.ElectricityFragment;
import fragments.RechargeDTHFragment;
import fragments.RechargeDatacardFragment;
import fragments.RechargeMobileFragment;

public class Pager extends FragmentStatePagerAdapter {
    /**
     * Page count reported to the pager, while getItem and getPageTitle only handle positions 0 to
     * 3.
     */
    int tabCount;
    /**
     * The same Bundle reference is handed to both tab 0 and tab 2 through setArguments.
     */
    Bundle mobile_recharge_mobile;
    /**
     * Used only to resolve the title strings in getPageTitle.
     */
    Activity activity;

    public Pager(FragmentManager fm, int tabCount, Bundle mobile_recharge_mobile, Activity activity) {
        super(fm);
        this.tabCount = tabCount;
        this.mobile_recharge_mobile = mobile_recharge_mobile;
        this.activity=activity;
    }

    @Override
    public Fragment getItem(int position) {

        //Returning the current tabs
        switch (position) {
            case 0:
                RechargeMobileFragment tab1 = new RechargeMobileFragment();
                tab1.setArguments(mobile_recharge_mobile);
                return tab1;
            case 1:
                return new RechargeDTHFragment();

            case 2:
                RechargeDatacardFragment tab3 = new RechargeDatacardFragment();
                tab3.setArguments(mobile_recharge_mobile);
                return tab3;
            case 3:
                return new ElectricityFragment();

            // Any position outside 0 to 3 yields no fragment.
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
        // Stays null for positions outside 0 to 3, so those tabs get no title.
        String title= null;
        switch (position) {
            case 0:
                title=activity.getString(R.string.recharge_mobile);
                break;
            case 1:
                title=activity.getString(R.string.recharge_dth);
                break;
            case 2:
                title=activity.getString(R.string.recharge_data_card);
                break;
            case 3:
                title=activity.getString(R.string.recharge_electricity);
                break;

        }
        return title;
    }
}
