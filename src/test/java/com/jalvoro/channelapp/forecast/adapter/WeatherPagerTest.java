/*
 * Two pager checks under Robolectric. The first starts MainActivity with no saved place and
 * current location off, then finds the HomeFragment page and expects the advertisement layout
 * instead of the weather layout. The second builds WeatherPagerAdapter inside a bare Service with
 * most arguments null and instantiates page 0. It then sends a touch to the unlock view; the test
 * passes as long as nothing throws.
 */
package com.jalvoro.channelapp.forecast.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.jalvoro.channelapp.forecast.MainActivity;
import com.jalvoro.channelapp.forecast.R;
import com.jalvoro.channelapp.forecast.fragments.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The pagers: the main screen's place pager holding only its advertisement entry, and the lock
 * screen's banner page built without a load listener.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherPagerTest {

    /** A plain service to host the lock screen pager. */
    public static class Host extends Service {
        /**
         * Returning null from onBind allows no binding; the service exists only to supply a
         * Context.
         */
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }

    @Test
    public void theOnlyPageShowsTheAdvertisementEntry() {
        // No saved place and current location off: the advertisement entry is the single page.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling lets the pager attach its fragments before the fragment list is read.
        shadowOf(Looper.getMainLooper()).idle();

        View page = null;
        // Keeps the last HomeFragment that has a view; a fragment without a view is not attached
        // to a page.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeFragment && fragment.getView() != null) {
                page = fragment.getView();
            }
        }
        assertNotNull(page);
        assertEquals(View.GONE, page.findViewById(R.id.ll_home_weather).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_adsview).getVisibility());
    }

    @Test
    public void unlockBarTakesATouchWithoutALoadListener() {
        Service host = Robolectric.setupService(Host.class);
        // Only the host, a name and a ViewPager are passed; every other argument is null.
        WeatherPagerAdapter adapter = new WeatherPagerAdapter(host, null, "Paris", null, null, null, null, new ViewPager(host));
        // A plain FrameLayout serves as the container, and the returned page object is used as a
        // View.
        View banner = (View) adapter.instantiateItem(new FrameLayout(host), 0);

        // An ACTION_DOWN at (1, 1) on the unlock view. There is no assertion: the test fails only
        // if handling the touch throws.
        banner.findViewById(R.id.iv_unlock).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Undoes the adapter's time-tick receiver so it does not stay registered on the host after
        // the test.
        adapter.unregisterTimeTickReceiver();
    }
}
