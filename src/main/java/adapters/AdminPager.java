/*
 * Maps a fixed set of three chat tabs onto a ViewPager, building a new fragment for each position
 * on demand and giving each a localized title. The caller supplies tabCount and the Activity used
 * for string lookups. Positions 0 to 2 line up across getItem and getPageTitle, and any other
 * position yields null from both.
 */
package adapters;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.quaveto.R;

import fragments.ChatAdminClientList;
import fragments.ChatWithMerchantFragment;
import fragments.ClientMerchantChatFragment;

public class AdminPager extends FragmentStatePagerAdapter {

    //integer to count number of tabs
    int tabCount;
    Activity activity;
    /**
     * Attached as arguments only to the third tab's fragment; every rebuild of that page receives
     * this same Bundle instance.
     */
    public Bundle chat_bundle;

    //Constructor to the class
    public AdminPager(FragmentManager fm, Bundle chat_bundle, int tabCount, Activity activity) {
        super(fm);
        //Initializing tab count
        this.tabCount = tabCount;
        this.chat_bundle=chat_bundle;
        this.activity=activity;

    }

    //Overriding method getItem
    @Override
    public Fragment getItem(int position) {
        //Returning the current tabs
        Fragment fragment = null;
        // Only positions 0, 1 and 2 produce a fragment, so tabCount must be 3 or less for every
        // page to get one.
        switch (position) {
            case 0:
                fragment =new ClientMerchantChatFragment();
                break;
            case 1:
                fragment = new ChatWithMerchantFragment();
                break;
            case 2:
                fragment = new ChatAdminClientList();
                fragment.setArguments(chat_bundle);
                break;
            default:
                break;
        }
        return fragment;
    }

    //Overriden method getCount to get the number of tabs
    @Override
    public int getCount() {
        return tabCount;
    }

    /**
     * Titles use the same position order as getItem, for example position 1 gives the
     * chat_admin_merchant string; activity must be non-null here.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        String str = null;
        switch (position)
        {
            case 0: str = activity.getString(R.string.chat_admin_see_chats); break;
            case 1: str = activity.getString(R.string.chat_admin_merchant); break;
            case 2: str = activity.getString(R.string.chat_admin_client); break;
            default:break;
        }
        return str;
    }
}
