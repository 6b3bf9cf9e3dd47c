/*
 * Supplies two tabs for a merchant's chat screen. Position 0 is ChatWithClientFragment and
 * position 1 is ChatWithAdmin, and their titles come from string resources read through the stored
 * activity. Only the admin tab receives chat_bundle as its arguments. The page count is the
 * tabCount given by the caller.
 */
package adapters;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.quaveto.R;

import fragments.ChatWithAdmin;
import fragments.ChatWithClientFragment;

public class MerchantPager extends FragmentStatePagerAdapter {

    int tabCount;
    /**
     * The constructor always replaces this empty Bundle with the one passed in. Because the field
     * is public, callers can swap it before the admin page is created.
     */
    public Bundle chat_bundle = new Bundle();
    Activity activity;

    public MerchantPager(FragmentManager fm, Bundle chat_bundle, int tabCount, Activity activity) {
        super(fm);
        this.tabCount = tabCount;
        this.chat_bundle = chat_bundle;
        this.activity=activity;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                // The client chat page gets no arguments, unlike the admin page at position 1.
                fragment = new ChatWithClientFragment();
                break;

            case 1:
                fragment = new ChatWithAdmin();
                fragment.setArguments(chat_bundle);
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
                title = activity.getString(R.string.chat_merchant_client);
                break;

            case 1:
                title = activity.getString(R.string.chat_merchant_admin);
                break;

        }
        return title;
    }
}
