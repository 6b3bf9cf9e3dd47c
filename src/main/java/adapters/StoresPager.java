/*
 * Supplies the About, Chat and Menu tabs for a store to a ViewPager, titling each with a string
 * resource from the given activity. All three fragments receive the same bundle as their
 * arguments, so each reads the store details from one shared set of extras. Pages are built fresh
 * by position, and positions past 2 produce neither a fragment nor a title.
 */
package adapters;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.quaveto.R;

import fragments.StoresAboutFragment;
import fragments.StoresChatFragment;
import fragments.StoresMenuFragment;

public class StoresPager extends FragmentStatePagerAdapter {
    int tabCount;
    Bundle stores_about_bundle;
    Activity activity;

    public StoresPager(FragmentManager fragmentManager, int tabcount, Bundle bundle,
                       Activity activity) {
        super(fragmentManager);
        this.tabCount = tabcount;
        this.stores_about_bundle = bundle;
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                StoresAboutFragment about = new StoresAboutFragment();
                // The same Bundle instance is attached to every tab, so a change one fragment
                // makes to its arguments is seen by the others.
                about.setArguments(stores_about_bundle);
                return about;
            case 1:
                StoresChatFragment chat = new StoresChatFragment();
                chat.setArguments(stores_about_bundle);
                return chat;
            case 2:
                StoresMenuFragment menu = new StoresMenuFragment();
                menu.setArguments(stores_about_bundle);
                return menu;
            default:
                return null;
        }

    }

    @Override
    public int getCount() {
        // The count comes from the caller. Values above 3 make the pager request positions that
        // getItem answers with null.
        return tabCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return activity.getString(R.string.stores_about);
            case 1:
                return activity.getString(R.string.stores_chat);
            case 2:
                return activity.getString(R.string.stores_menu);
            default:
                return null;
        }
    }
}
