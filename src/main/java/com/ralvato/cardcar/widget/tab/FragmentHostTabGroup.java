/*
 * Keeps a tab bar's fragments in a list whose index is the tab slot. setupInFragment picks the
 * container, each switchFragment call adds and hides the next slot's fragment, and setCurrentTab
 * shows one fragment and hides the rest in a single transaction. All of this goes through the
 * hosting FragmentActivity's support fragment manager.
 */
package com.ralvato.cardcar.widget.tab;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the tab fragments: one per tab slot, all added once and shown one at a time (show / hide, so
 * each fragment gets onHiddenChanged).
 */
public class FragmentHostTabGroup extends FrameLayout {

    private final List<Fragment> fragments = new ArrayList<>();
    private int containerId;
    /**
     * Stays -1 until setCurrentTab is first called, so getCurrentFragment returns null before
     * then.
     */
    private int currentTab = -1;

    public FragmentHostTabGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the view the fragments go into; 0 puts them into this group.
     */
    public void setupInFragment(int containerId) {
        // Call this before any switchFragment, since the adds use this id.
        this.containerId = containerId != 0 ? containerId : getId();
    }

    /**
     * Adds the next slot's fragment, hidden until its tab is selected.
     */
    public void switchFragment(Class<? extends Fragment> cls, Bundle args) {
        Fragment fragment = Fragment.instantiate(getContext(), cls.getName(), args);
        // The tag uses the size before adding, which gives tab0, tab1 and so on, matching the slot
        // index.
        getFragmentManager().beginTransaction()
                .add(containerId, fragment, "tab" + fragments.size())
                .hide(fragment)
                .commit();
        fragments.add(fragment);
    }

    /**
     * Shows the fragment of the given slot and hides the others.
     */
    public void setCurrentTab(int index) {
        Fragment shown = fragments.get(index);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Hiding every other fragment, not just the previous one, keeps exactly one visible even
        // on the first call.
        for (Fragment fragment : fragments) {
            if (fragment != shown) {
                transaction.hide(fragment);
            }
        }
        transaction.show(shown).commit();
        currentTab = index;
    }

    public Fragment getCurrentFragment() {
        return currentTab < 0 ? null : fragments.get(currentTab);
    }

    private FragmentManager getFragmentManager() {
        Context context = getContext();
        // Unwraps ContextWrapper layers, such as a themed wrapper, until it reaches the
        // FragmentActivity, so the view must sit inside one.
        while (!(context instanceof FragmentActivity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return ((FragmentActivity) context).getSupportFragmentManager();
    }
}
