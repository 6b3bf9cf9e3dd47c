/*
 * Supplies the pages of a tabbed chat screen. The only page built is "Order On Chat", backed by
 * OrderonChatFragment, which gets chat_bundle as its arguments. The page count is the tabCount
 * passed in, not the number of cases in the switch.
 */
package adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import fragments.OrderonChatFragment;

public class ChatPager extends FragmentStatePagerAdapter {

    int tabCount;
    Bundle chat_bundle;

    public ChatPager(FragmentManager fm, int tabCount, Bundle chat_bundle) {
        super(fm);
        this.tabCount = tabCount;
        this.chat_bundle = chat_bundle;

    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                // Position 0 is the only case here and in getPageTitle. The bundle handed over at
                // construction becomes this fragment's arguments.
                fragment = new OrderonChatFragment();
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
                title = "Order On Chat";
                break;

        }
        return title;
    }
}
