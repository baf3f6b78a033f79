/*
 * Base activity for the app's screens that reapplies the saved locale, hides the soft keyboard
 * when a touch ends outside a focused text field, and forwards activity results to every attached
 * fragment. It keeps a static reference to the activity created or resumed most recently, and
 * clears it only when that same activity is destroyed. Back presses go through a guarded finish so
 * that repeated presses before the activity stops call finish only once. The network and error
 * callbacks are empty so that subclasses override only the ones they need.
 */
package com.jalvoro.channelapp.forecast.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalvoro.channelapp.forecast.network.LockScreenCallbacks;
import com.jalvoro.channelapp.forecast.network.RequestType;
import com.jalvoro.channelapp.forecast.util.LocaleHelper;

public class BaseActivity extends AppCompatActivity implements Response.ErrorListener, LockScreenCallbacks {

    private static BaseActivity instance;
    /**
     * Set by the first finishOnce call and cleared in onStop, so finish runs once per visible
     * period.
     */
    private boolean finishing = false;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The framework rebuilds resources on a configuration change, so the saved locale is
        // applied again here.
        LocaleHelper.applySavedLocale(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every resource lookup goes through the base context, so wrapping it here makes strings
        // load in the saved locale from the start.
        super.attachBaseContext(LocaleHelper.applySavedLocale(newBase));
    }

    /**
     * Close keyboard if user click outside an edittext
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        View v = getCurrentFocus();
        // Focus is read before the touch is dispatched, so the keyboard is hidden only when an
        // EditText already had focus before this touch.
        boolean ret = super.dispatchTouchEvent(event);

        if (v instanceof EditText && getCurrentFocus() != null) {
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Raw screen coordinates are converted into the parent's coordinates. Example: a view
            // at screen x 100 with left 20, touched at raw x 150, gives x = 150 + 20 - 100 = 70,
            // which is compared with its left and right bounds.
            float x = event.getRawX() + w.getLeft() - scrcoords[0];
            float y = event.getRawY() + w.getTop() - scrcoords[1];

            if (event.getAction() == MotionEvent.ACTION_UP
                    && (x < w.getLeft() || x >= w.getRight()
                    || y < w.getTop() || y > w.getBottom())) {
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Any failure while hiding the keyboard is ignored, and the touch result is
                    // still returned.
                    imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
                } catch (Exception e) {

                }
            }
        }
        return ret;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of the saved state means fragment state saved by the framework is
        // not restored.
        super.onCreate(null);
        instance = this;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Each non-null fragment gets the result before the activity's own handling. An
            // exception from the fragment list or from any fragment stops the loop, but super
            // still runs.
            for (Fragment frag : getSupportFragmentManager().getFragments()) {
                if (frag != null) {
                    frag.onActivityResult(requestCode, resultCode, data);
                }
            }
        } catch (Exception e) {

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        instance = this;
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Clearing the flag after stop lets finishOnce finish the activity again once it comes
        // back.
        finishing = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // For the back key, super.onKeyDown is skipped, so closing goes only through
                // finishOnce.
                finishOnce();
                return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Null until the first BaseActivity is created. Holds whichever one was created or resumed
     * last, until it is destroyed.
     */
    public static BaseActivity getInstance() {
        return instance;
    }

    /**
     * Synchronized together with the flag check, so concurrent or repeated calls reach
     * super.finish only the first time.
     */
    protected synchronized void finishOnce() {
        if (finishing) {
            return;
        }
        finishing = true;
        super.finish();
    }


    public Context getContext() {
        return this;
    }

    @Override
    public void onErrorResponse(VolleyError response) {

    }

    @Override
    public void onError(RequestType requestType, int error, String request) {

    }

    @Override
    public void onSuccess(RequestType requestType, String result, String url) {

    }
}
