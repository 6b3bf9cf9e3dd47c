/*
 * Supplies the recharge-plan tabs. There are seven positions, and each maps to its own fragment
 * (top-up, full talk time, 2G, 3G/4G, SMS, special and roaming) and to a matching string-resource
 * title. Every fragment gets the same bundle as its arguments, so the pages share their input and
 * differ only by class. The page count is the caller's tabCount. getItem and getPageTitle use the
 * same position order, so each tab's label matches its content.
 */
package adapters;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.quaveto.R;

import fragments.Fragment2G;
import fragments.Fragment3G4G;
import fragments.FragmentSms;
import fragments.FullTalkTimeFragment;
import fragments.RoamingFragment;
import fragments.SpecialRechargeFragment;
import fragments.TopUpFragmnet;

public class OfferPagerAdapter extends FragmentStatePagerAdapter {

    int tabCount;
    Bundle bundle;
    Activity activity;

    public OfferPagerAdapter(FragmentManager fm, int tabCount, Bundle bundle, Activity activity) {
        super(fm);
        this.tabCount = tabCount;
        this.bundle = bundle;
        this.activity = activity;

    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = new TopUpFragmnet();
                // When adding or reordering a tab, change this switch and getPageTitle together at
                // the same position so labels and pages stay aligned.
                fragment.setArguments(bundle);
                break;
            case 1:
                fragment = new FullTalkTimeFragment();
                fragment.setArguments(bundle);
                break;

            case 2:
                fragment = new Fragment2G();
                fragment.setArguments(bundle);
                break;
            case 3:
                fragment = new Fragment3G4G();
                fragment.setArguments(bundle);
                break;
            case 4:
                fragment = new FragmentSms();
                fragment.setArguments(bundle);
                break;
            case 5:
                fragment = new SpecialRechargeFragment();
                fragment.setArguments(bundle);
                break;
            case 6:
                fragment = new RoamingFragment();
                fragment.setArguments(bundle);
                break;

        }
        return fragment;
    }

    @Override
    public int getCount() {
        return tabCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title = null;
        switch (position) {
            case 0:
                // Titles are read from resources through the activity on each call, so they follow
                // the app's current locale.
                title = activity.getString(R.string.recharge_top_up);
                break;
            case 1:
                title = activity.getString(R.string.recharge_ftt);
                break;

            case 2:
                title = activity.getString(R.string.recharge_2g);
                break;
            case 3:
                title = activity.getString(R.string.recharge_3g_4g);
                break;
            case 4:
                title = activity.getString(R.string.recharge_sms);
                break;
            case 5:
                title = activity.getString(R.string.recharge_special_recharge);
                break;
            case 6:
                title = activity.getString(R.string.recharge_roaming);
                break;
        }
        return title;
    }
}
