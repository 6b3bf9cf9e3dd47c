/*
 * Supplies two tabs for a client's chat screen: position 0 shows ClientMerchantFragment and
 * position 1 shows ClientAdminChatFragment. Titles come from string resources read through the
 * stored activity, so they follow the app's current locale. The page count is the tabCount given
 * by the caller.
 */
package adapters;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.quaveto.R;

import fragments.ClientAdminChatFragment;
import fragments.ClientMerchantFragment;

public class ClientAdminChatPager extends FragmentStatePagerAdapter {

    int tabCount;
    /**
     * This is read each time the support-team page is created. FragmentStatePagerAdapter can call
     * getItem again after it destroys a page, so a recreated page sees the current value of this
     * field.
     */
    public Bundle admin_client_chat_bundal;
    Activity activity;

    public ClientAdminChatPager(FragmentManager fm, Bundle admin_client_chat_bundal, int tabCount, Activity activity) {
        super(fm);
        this.tabCount = tabCount;
        this.admin_client_chat_bundal = admin_client_chat_bundal;
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {

            case 0:
                // The merchant tab is created without arguments; only the support-team tab at
                // position 1 receives the bundle.
                fragment = new ClientMerchantFragment();
                break;


            case 1:
                fragment = new ClientAdminChatFragment();
                fragment.setArguments(admin_client_chat_bundal);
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
                title = activity.getString(R.string.chat_frg_chat_client_merchant);
                break;

            case 1:
                title = activity.getString(R.string.chat_frg_chat_client_support_team);
                break;

        }
        return title;
    }
}
