/*
 * Links the buttons of a RadioGroup to a list of fragments in one container, where the radio child
 * at index i selects fragment i. The constructor adds only the first fragment; the others are
 * added the first time their tab is picked. Each check change can be vetoed by an optional
 * listener. Otherwise it pauses the outgoing fragment, resumes or adds the incoming one, and
 * commits show/hide transactions, so only the chosen fragment is visible.
 */
package com.dornenex.hetai_bleapi.adapter;

import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.dornenex.hetai_bleapi.R;

import java.util.List;

public class FragmentTabAdapter implements RadioGroup.OnCheckedChangeListener {
    private OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener;
    private List<Fragment> mFragments;
    private RadioGroup mRgtabs;
    private FragmentActivity mFragmentActivity;
    private int mFmContainerId;
    /**
     * Index of the visible fragment; it is updated only by showTab.
     */
    private int mCurrentId;
    /**
     * View id of the checked radio button; it is compared against new checks to ignore repeats and
     * to restore the previous tab after a veto.
     */
    private int mCurrentCheckId;

    public FragmentTabAdapter(FragmentActivity fragmentActivity, List<Fragment> fragments, RadioGroup rgs, int fmContainerId) {
        mFragmentActivity = fragmentActivity;
        mFragments = fragments;
        mRgtabs = rgs;
        mFmContainerId = fmContainerId;
        mCurrentCheckId = R.id.tab_home;

        FragmentTransaction transaction = mFragmentActivity.getSupportFragmentManager().beginTransaction();
        transaction.add(mFmContainerId, fragments.get(0));
        transaction.commit();
        // The button is checked before the listener is attached, so this initial check does not
        // run onCheckedChanged.
        rgs.check(R.id.tab_home);
        rgs.setOnCheckedChangeListener(this);
    }

    /**
     * Starts a new transaction with a fade-in and fade-out animation for either direction of tab
     * change.
     */
    private FragmentTransaction obtainFragmentTransaction(int index) {
        FragmentTransaction transaction = mFragmentActivity.getSupportFragmentManager().beginTransaction();
        if (index > mCurrentId) {
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        } else {
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        return transaction;
    }

    /**
     * Commits one transaction per fragment, showing the fragment at index and hiding every other
     * one, then records index as current.
     */
    private void showTab(int index) {
        for (int i = 0; i < mFragments.size(); i++) {
            Fragment fragment = mFragments.get(i);
            FragmentTransaction transaction = obtainFragmentTransaction(index);
            if (index == i) {
                transaction.show(fragment);
            } else {
                transaction.hide(fragment);
            }
            transaction.commit();
        }
        mCurrentId = index;
    }

    public Fragment getCurrentFragment() {
        return mFragments.get(mCurrentId);
    }

    public int getCurrentTab() {
        return mCurrentId;
    }

    public OnRgsExtraCheckedChangedListener getOnRgsExtraCheckedChangedListener() {
        return onRgsExtraCheckedChangedListener;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
        // Returns at once for a repeat check, which includes the re-check of the previous button
        // after a veto, so that restore does not loop.
        if (mCurrentCheckId == checkId) return;
        for (int i = 0; i < mRgtabs.getChildCount(); i++) {
            if (mRgtabs.getChildAt(i).getId() == checkId) {
                if (onRgsExtraCheckedChangedListener != null) {
                    // A false result vetoes the change: the old button is checked again and
                    // nothing else happens.
                    if (!onRgsExtraCheckedChangedListener.OnRgsExtraCheckedChanged(mRgtabs, checkId, i)) {
                        mRgtabs.check(mCurrentCheckId);
                        return;
                    }
                }
                Fragment fragment = mFragments.get(i);
                FragmentTransaction transaction = obtainFragmentTransaction(i);
                // Called before showTab changes mCurrentId, so this pauses the outgoing fragment.
                getCurrentFragment().onPause();
                if (fragment.isAdded()) {
                    fragment.onResume();
                } else {
                    transaction.add(mFmContainerId, fragment);
                }
                mCurrentCheckId = checkId;
                showTab(i);
                // The add transaction is committed after the show/hide transactions from showTab.
                transaction.commit();
            }
        }
    }

    public void setOnRgsExtraCheckedChangedListener(OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener) {
        this.onRgsExtraCheckedChangedListener = onRgsExtraCheckedChangedListener;
    }

    /**
     * Checking the button goes through onCheckedChanged, so the veto listener and the repeat check
     * also apply here.
     */
    public void setPage(@IdRes int i) {
        mRgtabs.check(i);
    }

    public interface OnRgsExtraCheckedChangedListener {

        /**
         * Return true to let the tab at index become current, or false to keep the previous tab
         * checked.
         */
        boolean OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index);

    }
}
