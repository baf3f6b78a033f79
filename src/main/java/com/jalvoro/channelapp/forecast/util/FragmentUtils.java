/*
 * Swaps the fragment shown in a container and manages the back stack around that swap.
 */
package com.jalvoro.channelapp.forecast.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class FragmentUtils {

    public static void replaceFragment(Fragment fragment, boolean addToBackStack, String tag, FragmentManager fragmentManager, int layout) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(layout, fragment, tag);
        if (addToBackStack) {
            ft.addToBackStack(tag);
        } else
            clearBackStack(fragmentManager);
        ft.commit();
    }

    /**
     * popBackStack only queues a pop, so the entry count stays fixed while this runs. The loop
     * queues one pop per entry, and the final call queues a pop of every entry.
     */
    public static void clearBackStack(FragmentManager fragmentManager) {
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            fragmentManager.popBackStack();
        }

        if (fragmentManager.getBackStackEntryCount() > 0)
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
}
