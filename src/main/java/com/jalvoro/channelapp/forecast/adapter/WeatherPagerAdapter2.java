/*
 * FragmentStatePagerAdapter that shows one HomeFragment per saved address. With more than one
 * address it adds a wrap-around page at each end: page 0 repeats the last address, page n + 1
 * repeats the first, and pages 1..n hold addresses 0..n-1. toAddressIndex and the refresh methods
 * all use that mapping. Fragments are cached per page in fragments, and the refresh, rebind,
 * resume and pause methods act only on pages that already have a cached fragment.
 */
package com.jalvoro.channelapp.forecast.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;

import com.jalvoro.channelapp.forecast.fragments.HomeFragment;
import com.jalvoro.channelapp.forecast.models.location.Address;
import com.utility.DebugLog;

import java.util.ArrayList;

public class WeatherPagerAdapter2 extends FragmentStatePagerAdapter {
    private ArrayList<Address> addresses = new ArrayList<>();
    /**
     * Keys run from 0 to the page count minus one and stay null until getItem fills them, so
     * size() equals the page count.
     */
    SparseArray<Fragment> fragments = new SparseArray<>();
    private boolean circular = true;


    public WeatherPagerAdapter2(FragmentManager fm, ArrayList<Address> adds) {
        super(fm);
        addresses = adds;

        if (addresses == null) {
            addresses = new ArrayList<>();
        }
        resetFragments();
    }

    // With more than one address, one extra page wraps around at each end
    private void resetFragments() {
        fragments.clear();
        int count = addresses.size();
        if (count > 1) {
            count += 2;
        }
        for (int i = 0; i < count; i++) {
            fragments.put(i, null);
        }
    }

    /**
     * Caches one fragment per page. The second argument is false only for page 1. When the cached
     * fragment's isAdded() is true, a fresh fragment is returned and is not cached.
     */
    @Override
    public Fragment getItem(int pos) {
        int addressIndex = toAddressIndex(pos);
        if (fragments.get(pos) == null) {
            fragments.put(pos, HomeFragment.newInstance(addresses.get(addressIndex), pos != 1));
        }
        if (fragments.get(pos).isAdded()) {
            return HomeFragment.newInstance(addresses.get(addressIndex), pos != 1);
        }
        return fragments.get(pos);
    }

    /**
     * With three addresses, page 0 maps to 2, page 4 maps to 0 and page 2 maps to 1; with one
     * address, page 0 maps to 0 through the first branch.
     */
    public int toAddressIndex(int position) {
        if (position == 0) {
            return addresses.size() - 1;
        } else if (position == addresses.size() + 1) {
            return 0;
        } else {
            return position - 1;
        }
    }

    @Override
    public int getCount() {
        int count = addresses.size();
        // Three addresses give five pages, one address gives a single page, and none gives zero.
        return (count > 1) ? count + 2 : count;
    }

    public void refreshFragment(int position) {
        int addressCount = addresses.size();
        // The wrap-around pages at 0 and n + 1 are skipped; a single address has no wrap pages.
        boolean isAddressPage = addressCount == 1 || !(position == 0 || position == (addressCount + 1));

        if (fragments.get(position) != null && isAddressPage) {
            HomeFragment fragment = (HomeFragment) fragments.get(position);
            fragment.showAdLayout();
        }
    }

    public void updateAllFragments(boolean isRated) {
        if (fragments != null) {
            // Because the keys are 0..size-1, get(i) visits every page's cache slot, the wrap
            // pages included.
            for (int i = 0; i < fragments.size(); i++) {
                HomeFragment fragment = (HomeFragment) fragments.get(i);
                if (fragment != null) {
                    fragment.setRated(isRated);
                }
            }
        }
    }

    public void refreshPage(int position) {
        int addressCount = addresses.size();
        int addressIndex;
        boolean isAddressPage;

        if (position == 0) {
            addressIndex = addressCount - 1;
            // A single address is page 0 itself, not a wrap page.
            isAddressPage = addressCount == 1;
        } else if (position == addressCount + 1) {
            addressIndex = 0;
            isAddressPage = false;
        } else {
            addressIndex = position - 1;
            isAddressPage = true;
        }

        if (fragments.get(position) != null && isAddressPage) {
            HomeFragment fragment = (HomeFragment) fragments.get(position);
            // Only pages 1..n (or the single page 0) reach this line, so the flag is true only on
            // the first address's page.
            fragment.setAddress(addresses.get(addressIndex), addressIndex == 0);
            fragment.showAdLayout();
        }
    }

    /**
     * Unlike refreshPage, this also updates the wrap pages. Page n + 1 maps to address 0, so it
     * gets true as the second argument just as page 1 does.
     */
    public void rebindFragment(int position) {
        DebugLog.loge("position: " + position);
        int addressIndex;
        int addressCount = addresses.size();

        if (position == 0) {
            addressIndex = addressCount - 1;
        } else if (position == addressCount + 1) {
            addressIndex = 0;
        } else {
            addressIndex = position - 1;
        }

        if (fragments.get(position) != null) {
            HomeFragment fragment = (HomeFragment) fragments.get(position);
            fragment.setAddress(addresses.get(addressIndex), addressIndex == 0);
        }
    }


    public void resumeNextFragment(int position) {
        try {
            int pos = position + 1;
            // The bound check uses the cache size, which equals the page count, so nothing happens
            // for the last page.
            if (pos < fragments.size()) {
                if (fragments.get(pos) != null) {
                    HomeFragment fragment = (HomeFragment) fragments.get(pos);
                    fragment.scrollToTop();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void pauseFragment(int position) {
        try {
            if (fragments.get(position) != null) {
                HomeFragment fragment = (HomeFragment) fragments.get(position);
                // Acts only on the fragment cached for exactly this page; any exception it throws
                // is printed and dropped.
                fragment.updateRadar();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getAddressCount() {
        if (addresses == null) return 0;
        return addresses.size();
    }
}
