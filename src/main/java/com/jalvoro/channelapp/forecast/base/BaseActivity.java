/*
 * Base for the app's activities. It applies the saved locale when the context is attached and
 * after configuration changes. It hides the soft keyboard when a touch ends outside a focused
 * EditText and forwards activity results to every fragment. It also owns a loading dialog, built
 * in onCreate and dismissed in onDestroy. The activity registers with four unit notifiers in
 * onCreate and unregisters in onDestroy, so subclasses react to unit changes by overriding the
 * empty callbacks.
 */
package com.jalvoro.channelapp.forecast.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jalvoro.channelapp.forecast.util.LocaleHelper;
import com.jalvoro.channelapp.forecast.util.WeatherUtils;
import com.jalvoro.channelapp.forecast.weather.WeatherConstants;
import com.jalvoro.channelapp.forecast.weather.events.refresh.RefreshListener;
import com.jalvoro.channelapp.forecast.weather.events.data.DataListener;
import com.jalvoro.channelapp.forecast.weather.events.update.UpdateListener;
import com.jalvoro.channelapp.forecast.weather.events.cancel.CancelListener;

public abstract class BaseActivity extends AppCompatActivity implements BaseView,
        RefreshListener, DataListener, UpdateListener, CancelListener {

    private ProgressDialog progressDialog;
    private MaterialDialog loadingDialog;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LocaleHelper.applySavedLocale(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Activity resources resolve through the context that LocaleHelper returns, not through
        // the plain base context.
        super.attachBaseContext(LocaleHelper.applySavedLocale(base));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled;

        // Focus is read before dispatch, so only touches that start while an EditText holds focus
        // can hide the keyboard.
        View focusedView = getCurrentFocus();
        handled = super.dispatchTouchEvent(ev);
        if (focusedView instanceof EditText && getCurrentFocus() != null) {
            View v = getCurrentFocus();
            int scrcoords[] = new int[2];
            v.getLocationOnScreen(scrcoords);
            // Turns raw screen coordinates into the view's parent coordinates so they can be
            // compared with its left, right, top and bottom. Example: a view with left 20 that
            // sits at screen x 100, touched at raw x 150, gives 150 + 20 - 100 = 70.
            float x = ev.getRawX() + v.getLeft() - scrcoords[0];
            float y = ev.getRawY() + v.getTop() - scrcoords[1];
            if (ev.getAction() == MotionEvent.ACTION_UP
                    && (x < v.getLeft() || x >= v.getRight() || y < v.getTop() || y > v
                    .getBottom())) {
                // A failure while hiding the keyboard is ignored, and the dispatch result is
                // returned unchanged.
                try {
                    InputMethodManager imm = (InputMethodManager) this
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(this.getWindow()
                            .getCurrentFocus().getWindowToken(), 0);
                } catch (Exception e) {
                }
            }
        }
        return handled;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        createLoadingDialog();

        WeatherConstants.temperatureUnitNotifier.register(this);
        WeatherConstants.windSpeedUnitNotifier.register(this);
        WeatherConstants.pressureUnitNotifier.register(this);
        WeatherConstants.precipitationUnitNotifier.register(this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {

        // Every non-null fragment in the support fragment manager receives the result first. The
        // activity's own handling in super runs afterwards.
        for (Fragment fragment : getSupportFragmentManager()
                .getFragments()) {
            if (fragment != null) {
                fragment.onActivityResult(requestCode,
                        resultCode, data);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void createLoadingDialog() {
        loadingDialog = WeatherUtils
                .buildLoadingDialog(this);
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Exceptions thrown by dismiss are swallowed, so onDestroy continues to the unregister calls.
     */
    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onDestroy() {

        // Dialogs are dismissed before their references are cleared. The four unregister calls
        // mirror the registrations made in onCreate.
        dismissProgressDialog();
        dismissLoadingDialog();

        loadingDialog = null;
        progressDialog = null;

        WeatherConstants.temperatureUnitNotifier.unregister(this);
        WeatherConstants.windSpeedUnitNotifier.unregister(this);
        WeatherConstants.pressureUnitNotifier.unregister(this);
        WeatherConstants.precipitationUnitNotifier.unregister(this);

        super.onDestroy();
    }

    /**
     * Empty defaults for the unit notifiers; subclasses override the ones they need.
     */
    @Override
    public void onPressureUnitChanged() {

    }

    @Override
    public void onPrecipitationUnitChanged() {

    }

    /**
     * Called by BaseViewGroup when a view group is created with this activity as its context. The
     * default does nothing.
     */
    public void onViewAttached() {

    }

    public Context getActivityContext() {
        return this;
    }

    @Override
    public void onTemperatureUnitChanged() {

    }

    @Override
    public void onWindSpeedUnitChanged() {

    }
}
