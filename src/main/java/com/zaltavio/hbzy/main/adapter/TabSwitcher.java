/*
 * Swaps a fixed list of fragments inside one container, driven by RadioGroup check changes or by
 * direct calls. Each fragment is added the first time it is chosen and recorded in added; after
 * that, switching only shows the chosen fragment, hides the others and calls the pause and resume
 * hooks directly. Switches less than 100 ms after the last completed one are dropped, and the
 * optional listener hears about each completed switch.
 */
package com.zaltavio.hbzy.main.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.zaltavio.hbzy.R;

import java.util.List;

import timber.log.Timber;

public class TabSwitcher implements RadioGroup.OnCheckedChangeListener {


    private RadioGroup radioGroup;
    private FragmentActivity activity;
    private int containerId;
    private OnTabSelectedListener listener;
    private List<Fragment> fragments;
    private FragmentManager fragmentManager;
    /**
     * Starts at 0, so tab 0 counts as current before any switch, and a radio check of tab 0 is
     * then skipped.
     */
    private int currentIndex;
    /**
     * added[i] becomes true once fragment i has been added; its length is fixed to the list size
     * given at construction.
     */
    private boolean[] added;

    /**
     * Time of the last completed switch; it starts at 0, so the first switch is never throttled.
     */
    private long lastSwitchTime;

    public TabSwitcher(FragmentActivity activity, List<Fragment> fragments, int containerId
            , RadioGroup radioGroup, FragmentManager fragmentManager) {
        this.fragments = fragments;
        this.radioGroup = radioGroup;
        this.activity = activity;
        this.containerId = containerId;
        this.fragmentManager = fragmentManager;

        added = new boolean[fragments.size()];

        radioGroup.setOnCheckedChangeListener(this);
    }

    public void setCheck(int tabIndex) {
        // check fires onCheckedChanged, which does the switch; indexes outside 0 to 3 map to the
        // main button.
        radioGroup.check(getCheckId(tabIndex));
        Timber.d("setCheck index=" + tabIndex);
    }

    public void switchTo(int tabIndex) {
        // Forces a switch even when the index equals currentIndex, e.g. the first display of tab
        // 0.
        switchTab(tabIndex, true);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The child's position in the group is used as the tab index, so the radio buttons must be
        // in the same order as the fragment list.
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            if (radioGroup.getChildAt(i).getId() == checkedId) {
                switchTab(i, false);
            }
        }
    }

    private void switchTab(int tabIndex, boolean switchSameTab) {
        long now = System.currentTimeMillis();
        // Example: after a switch ending at 1000 ms, a request at 1050 ms is dropped; dropped
        // requests don't move lastSwitchTime.
        if (now - lastSwitchTime < 100) {
            Timber.d("Switch to fast. Ignore  tabIndex:" + tabIndex);
            return;
        }

        if (tabIndex == currentIndex && !switchSameTab) {
            Timber.d("No need to switch tab. " + tabIndex);
            return;
        }

        if (!(tabIndex >= 0 && tabIndex < added.length)) {
            Timber.e("tabIndex not valid. tabIndex=" + tabIndex);
            return;
        }

        Timber.d("switchTab to " + tabIndex);
        final Fragment current = getCurrentFragment();

        final Fragment toShow = fragments.get(tabIndex);
        final FragmentTransaction transaction
                = beginTransaction(tabIndex);
        // The pause and resume hooks are called directly; a newly added fragment gets no direct
        // onResume call.
        current.onPause();
        if (!added[tabIndex]) {
            added[tabIndex] = true;
            transaction.add(containerId, toShow);
            Timber.d("add fragment: index:" + tabIndex);
        } else {
            toShow.onResume();
        }
        // updateVisibility commits one transaction per fragment and sets currentIndex before the
        // add transaction is committed.
        updateVisibility(tabIndex);
        transaction.commit();
        if(listener != null){
            listener.onTabSelected(tabIndex);
        }
        lastSwitchTime = System.currentTimeMillis();
    }

    private void updateVisibility(int fragmentIndex) {
        for (int i = 0; i < fragments.size(); i++) {
            final Fragment fragment = fragments.get(i);
            final FragmentTransaction transaction = beginTransaction(fragmentIndex);
            if (fragmentIndex == i) {
                transaction.show(fragment);
            } else {
                transaction.hide(fragment);
            }
            transaction.commit();
        }
        currentIndex = fragmentIndex;
    }

    /**
     * Returns a new transaction from the fragment manager on every call.
     */
    private FragmentTransaction beginTransaction(int tabIndex) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if(currentIndex < tabIndex){

        } else {

        }
        return transaction;
    }

    public Fragment getCurrentFragment() {
        return fragments.get(currentIndex);
    }

    public void setOnTabChangeListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnTabSelectedListener {
        void onTabSelected(int tabIndex);
    }

    private int getCheckId(int tabIndex) {
        // Fixed mapping from tab index to radio button id; any other index falls back to the main
        // button.
        if(tabIndex == 0){
            return R.id.main;
        } else if(tabIndex == 1){
            return R.id.contact;
        } else if(tabIndex == 2){
            return R.id.work;
        } else if(tabIndex == 3){
            return R.id.mine;
        } else {
            return R.id.main;
        }

    }

}
