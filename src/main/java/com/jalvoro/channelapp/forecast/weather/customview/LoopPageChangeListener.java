/*
 * Sits between a ViewPager and the real listener to keep a circular address pager consistent. It
 * maps pager positions to address indexes, refreshes each selected page through the adapter and,
 * once scrolling stops on a wrap page, moves to its twin page. Every callback is then forwarded to
 * the delegate set by setDelegate.
 */
package com.jalvoro.channelapp.forecast.weather.customview;

import android.support.v4.view.ViewPager;

import com.jalvoro.channelapp.forecast.adapter.WeatherPagerAdapter2;

import java.util.List;

/**
 * Makes the address pager circular. With n > 1 addresses the adapter has n + 2 pages: page 0
 * repeats the last address and page n + 1 the first. When a swipe settles on one of these, the
 * pager jumps without animation to the real page (n or 1). A selected page is refreshed, so it
 * shows its address and weather. All events go on to the delegate.
 */
public class LoopPageChangeListener implements ViewPager.OnPageChangeListener {

    private final ViewPager viewPager;
    private final WeatherPagerAdapter2 adapter;
    /**
     * Kept by reference and read on every call, so the size follows changes the owner makes to the
     * list.
     */
    private final List<?> addresses;
    private ViewPager.OnPageChangeListener delegate;

    public LoopPageChangeListener(ViewPager viewPager, WeatherPagerAdapter2 adapter, List<?> addresses) {
        this.viewPager = viewPager;
        this.adapter = adapter;
        this.addresses = addresses;
    }

    public void setDelegate(ViewPager.OnPageChangeListener delegate) {
        this.delegate = delegate;
    }

    /** Number of real pages (addresses), without the two wrap pages. */
    public int getRealCount() {
        return addresses.size();
    }

    /** Address index shown by a pager position: 0 is the last address, n + 1 the first. */
    public int toRealPosition(int position) {
        // With 3 addresses, pager positions 0 to 4 map to 2, 0, 1, 2 and 0.
        int n = addresses.size();
        // One address or none has no wrap pages, so positions pass through unchanged.
        if (n <= 1) {
            return position;
        }
        if (position == 0) {
            return n - 1;
        }
        return position == n + 1 ? 0 : position - 1;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (delegate != null) {
            delegate.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Passes the pager position, not the address index, to the adapter.
        adapter.refreshPage(position);
        if (delegate != null) {
            delegate.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Waits for the idle state so the jump comes only after the swipe has settled.
        if (state == ViewPager.SCROLL_STATE_IDLE && addresses.size() > 1) {
            int current = viewPager.getCurrentItem();
            if (current == 0) {
                // For n addresses getCount() - 2 equals n, the last real page: a count of 5 with 3
                // addresses gives page 3.
                viewPager.setCurrentItem(adapter.getCount() - 2, false);
            } else if (current == adapter.getCount() - 1) {
                // Page 1 holds the first address.
                viewPager.setCurrentItem(1, false);
            }
        }
        if (delegate != null) {
            delegate.onPageScrollStateChanged(state);
        }
    }
}
