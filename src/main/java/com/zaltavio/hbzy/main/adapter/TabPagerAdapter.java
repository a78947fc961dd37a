/*
 * A pager adapter that switches between existing fragments instead of creating pages.
 * instantiateItem and destroyItem add show and hide steps to one pending transaction, which
 * finishUpdate commits and runs at once. The page count is 1 in recent-chat mode and otherwise the
 * number of TabState values. getItemPosition maps each fragment back to its tab by identity.
 */
package com.zaltavio.hbzy.main.adapter;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;

import com.zaltavio.hbzy.chat.activity.RecentChatFragment;
import com.zaltavio.hbzy.contact.OrganizationContactFragment;
import com.zaltavio.hbzy.newcontact.FavoriteContactsFragment;

public class TabPagerAdapter extends PagerAdapter {

    private RecentChatFragment recentChatFragment;
    private OrganizationContactFragment contactFragment;
    private FavoriteContactsFragment favoritesFragment;
    private Fragment currentFragment;
    private FragmentManager fragmentManager;
    /**
     * The open transaction shared across one pager update; null means none is open.
     */
    private FragmentTransaction transaction;
    private boolean recentChatMode;

    @Override
    public int getCount() {
        // Four pages outside recent-chat mode, one per TabState value.
        return recentChatMode ?
                1 : TabState.values().length;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Accepts any view/object pair, so the pager does no matching of pages to views.
        return true;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE tells the pager the page is gone. In normal mode the contact fragment maps
        // to 0, recent chat to 1 and favorites to 2; in recent-chat mode only the recent-chat
        // fragment keeps a position, 0.
        int index = POSITION_NONE;
        if (recentChatMode) {
            if (object == recentChatFragment) {
                return 0;
            }
        } else {
            if (object == favoritesFragment) {
                index = TabState.FAVORITES.ordinal();
            } else if (object == recentChatFragment) {
                index = TabState.ALL.ordinal();
            } else if (object == contactFragment) {
                index = TabState.GROUPS.ordinal();
            }
        }
        return index;
    }

    public enum TabState {
        GROUPS, ALL, FAVORITES, WORD;

        /**
         * Example: 2 gives FAVORITES, and 4 or -1 throws.
         */
        public static TabState fromInt(int i) {
            if (GROUPS.ordinal() == i) {
                return GROUPS;
            } else if (ALL.ordinal() == i) {
                return ALL;
            } else if (FAVORITES.ordinal() == i) {
                return FAVORITES;
            } else if (TabState.WORD.ordinal() == i) {
                return TabState.WORD;
            }
            throw new IllegalArgumentException("Invalid value: " + i);
        }
    }

    /**
     * Position 0 gives the contact fragment and 2 gives the favorites fragment; 1 and 3 reach the
     * throw.
     */
    private Fragment getFragment(int position) {
        if (position == TabState.GROUPS.ordinal()) {
            return this.contactFragment;
        } else if (position == TabState.FAVORITES.ordinal()) {
            return this.favoritesFragment;
        } else if (position == TabState.WORD.ordinal()) {
        }

        throw new IllegalArgumentException("position: " + position);
    }

    // Hides the fragment of a removed page
    @Override
    public void destroyItem(View container, int position, Object object) {
        if (transaction == null) {
            transaction = this.fragmentManager.beginTransaction();
        }
        // Hiding rather than removing keeps the fragment and its state in the manager.
        transaction.hide((Fragment) object);
    }

    @Override
    public Object instantiateItem(View container, int position) {
        if (transaction == null) {
            transaction = this.fragmentManager.beginTransaction();
        }
        final Fragment f = getFragment(position);
        // The fragment is only shown; nothing is added to the manager here.
        transaction.show(f);
        return f;
    }

    // Commits the pending transaction
    @Override
    public void finishUpdate(View container) {
        if (transaction != null) {
            // executePendingTransactions applies the commit right away, and clearing the field
            // makes the next update open a fresh transaction.
            transaction.commit();
            transaction = null;
            this.fragmentManager.executePendingTransactions();
        }
    }

    // Remembers the currently shown fragment
    @Override
    public void setPrimaryItem(View view, int i, Object o) {
        // The object is assumed to be one of the fragments returned by instantiateItem.
        Fragment fragment = (Fragment) o;
        if (this.currentFragment != fragment) {
            Fragment oldFragment = this.currentFragment;
            this.currentFragment = fragment;
        }
    }

    @Override
    public void restoreState(Parcelable arg0, ClassLoader arg1) {
    }

    @Override
    public Parcelable saveState() {
        // No pager state is saved, and restoreState ignores what it receives.
        return null;
    }

    @Override
    public void startUpdate(View container) {
    }
}
