/*
 * Supplies the three wallet tabs to a ViewPager, naming each one with a string resource from the
 * given activity. The first tab gets the pay-at-store bundle as its arguments, the second gets the
 * request-money bundle, and the third gets none. Pages are created fresh by position, and any
 * position past 2 yields no fragment and no title.
 */
package adapters;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.quaveto.R;

import fragments.WalletQRFragment;
import fragments.WalletRequestFragment;
import fragments.WalletSendFragment;

public class WalletPager extends FragmentStatePagerAdapter {
    int tabCount;
    Bundle request_money_bundle;
    Bundle pay_at_store;
    Activity activity;

    public WalletPager(FragmentManager fragmentManager, int tabcount, Bundle bundle,
                       Bundle pay_at_store, Activity activity) {
        super(fragmentManager);
        this.tabCount = tabcount;
        // The bundle passed as "bundle" is handed to the send tab, not the request tab.
        this.request_money_bundle = bundle;
        this.pay_at_store = pay_at_store;
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                WalletQRFragment tab1 = new WalletQRFragment();
                tab1.setArguments(pay_at_store);
                return tab1;
            case 1:
                WalletSendFragment tab2 = new WalletSendFragment();
                tab2.setArguments(request_money_bundle);
                return tab2;
            case 2:
                // Created without arguments, so this fragment must not rely on either bundle.
                return new WalletRequestFragment();
            default:
                return null;
        }

    }

    @Override
    public int getCount() {
        // The count comes from the caller. A value above 3 makes the pager ask for a position that
        // getItem answers with null.
        return tabCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return activity.getString(R.string.wallet_frg_pay_at_store);
            case 1:
                return activity.getString(R.string.wallet_frg_send_money);
            case 2:
                return activity.getString(R.string.wallet_frg_request_money);
            default:
                return null;
        }
    }
}
