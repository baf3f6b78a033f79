/*
 * Shows a map page in a WebView centred on a saved address, with a selectable overlay layer, a
 * banner ad and a side navigation drawer. The presenter picks addresses and calls back
 * onAddressSelected: the first call loads the whole page, and later calls only recentre it through
 * a JavaScript call on the map, which also reapplies the current overlay. One Handler, created
 * lazily, carries a 90-second loading timeout and the delayed steps after the first page finish,
 * and onDestroy clears it. The forecast button, the back key with nothing to pop and the drawer's
 * home and forecast items all close the screen through finishWithAddress, which hands the current
 * address back as the activity result.
 */
package com.jalvoro.channelapp.forecast.activities.radar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.ads.AdListener;
import com.jalvoro.channelapp.forecast.FeatureFlags;
import com.jalvoro.channelapp.forecast.R;
import com.jalvoro.channelapp.forecast.activities.MyLocationActivity;
import com.jalvoro.channelapp.forecast.activities.radar.dropmenu.RadarDropMenuView;
import com.jalvoro.channelapp.forecast.base.BaseActivity;
import com.jalvoro.channelapp.forecast.database.PreferenceHelper;
import com.jalvoro.channelapp.forecast.util.AdsHelper;
import com.jalvoro.channelapp.forecast.util.Navigation;
import com.jalvoro.channelapp.forecast.util.WeatherUtils;
import com.jalvoro.channelapp.forecast.radarlayers.OverlayLayers;
import com.jalvoro.channelapp.forecast.fragments.NavigationMenuRadar;
import com.jalvoro.channelapp.forecast.models.location.Address;
import com.jalvoro.channelapp.forecast.models.radar.RadarType;
import com.jalvoro.channelapp.forecast.weather.AdViews;
import com.utility.DebugLog;
import com.utility.UtilsLib;

public class RadarActivity extends BaseActivity implements RadarView {

  @BindView(R.id.tv_address_radar) TextView tvAddressRadar;
  @BindView(R.id.tv_type_radar) TextView tvTypeRadar;
  @BindView(R.id.iv_drop_menu) ImageView ivDropMenu;
  @BindView(R.id.iv_close_radar) ImageView ivCloseRadar;
  @BindView(R.id.web_view_radar) WebView webViewRadar;
  @BindView(R.id.tv_progress) TextView tvProgress;
  @BindView(R.id.rl_progress) RelativeLayout rlProgress;
  @BindView(R.id.fr_drop_menu_radar) FrameLayout frDropMenuRadar;
  @BindView(R.id.ll_ads_radar) LinearLayout llAdsRadar;
  @BindView(R.id.drawer_layout_radar) DrawerLayout drawerLayoutRadar;
  @BindView(R.id.iv_previous_radar) ImageView ivPreviousRadar;
  @BindView(R.id.iv_next_radar) ImageView ivNextRadar;

  private Context context;
  private RadarAddressPresenter presenter;
  /**
   * Whether the overlay drop menu is showing; toggleDropMenu flips it and onRadarTypeSelected
   * resets it to false.
   */
  private boolean dropMenuOpen = false;
  /**
   * Set on the first onPageFinished. Before that, onAddressSelected loads the full page; after it,
   * only recentres the map. It also keeps the delayed startup steps from being scheduled twice.
   */
  private boolean webViewLoaded = false;
  private boolean hideRate = false;
  /**
   * Set when the location screen reports a changed address list, so finishWithAddress can pass
   * that flag back to the caller.
   */
  private boolean addressListChanged = false;
  /**
   * Last centre sent to the map, reused by reload and the delayed steps; stays 0,0 until an
   * address is selected.
   */
  private double latitude = 0;
  private double longitude = 0;
  /**
   * Starts as the ADDRESS_ID extra, then holds the formatted address text once an address is
   * selected, and is returned as ADDRESS_NAME.
   */
  private String addressId = "";
  /**
   * Replaced from preferences in onCreate, so this default only matters before that point.
   */
  private String radarType = OverlayLayers.defaultLayer;
  private Handler handler;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_radar);
    ButterKnife.bind(this);
    context = this;
    // Read before the presenter starts, so a page load triggered by an address selection uses the
    // stored overlay.
    radarType = PreferenceHelper.getRadarType(context);

    // Must run before the presenter is built, because the presenter receives addressId from the
    // extras.
    readIntentExtras();

    presenter = new RadarAddressPresenter(context, addressId);
    presenter.attachView(this);
    presenter.selectSavedAddress();

    loadBannerAd();
    tvTypeRadar.setText(OverlayLayers.getLabel(context, radarType));

    NavigationMenuRadar menuRadar = NavigationMenuRadar.newInstance(hideRate);
    WeatherUtils.addFragment(getSupportFragmentManager(), "TAG_NAVIGATION_MENU", menuRadar, R.id.fr_navigation_menu_radar);
    menuRadar.setNavigationListener(this);
  }

  /**
   * Both extras are optional; without them addressId stays empty and hideRate stays false.
   */
  private void readIntentExtras() {
    Bundle b = getIntent().getExtras();
    if (b != null) {
      if (b.containsKey("ADDRESS_ID")) {
        addressId = getIntent().getStringExtra("ADDRESS_ID");
      }
      if (b.containsKey("HIDE_RATE")) {
        hideRate = b.getBoolean("HIDE_RATE");
      }
    }
  }

  @OnClick(R.id.btn_menu_radar) void onMenuClicked() {
    drawerLayoutRadar.openDrawer(Gravity.START);
  }

  @OnClick(R.id.tv_address_radar) void onOpenMyLocation() {
    Intent myLocationIntent = new Intent(context, MyLocationActivity.class);
    // Request code 110 is shared with the drawer's manage-location item, and onActivityResult
    // checks only that code.
    startActivityForResult(myLocationIntent, 110);
  }

  @OnClick(R.id.iv_next_radar) void onNextAddress() {
    // Address stepping needs a network; offline it only shows a toast.
    if (UtilsLib.isNetworkConnect(context)) {
      presenter.selectNextAddress();
    } else {
      UtilsLib.showToast(context, context.getString(R.string.network_not_found));
    }
  }

  @OnClick(R.id.iv_previous_radar) void onPreviousAddress() {
    if (UtilsLib.isNetworkConnect(context)) {
      presenter.selectPreviousAddress();
    } else {
      UtilsLib.showToast(context, context.getString(R.string.network_not_found));
    }
  }

  @OnClick(R.id.fab_weather_forecast) void onShowWeatherForecast() {
    if (UtilsLib.isNetworkConnect(context)) {
      finishWithAddress();
    } else {
      UtilsLib.showToast(context, context.getString(R.string.network_not_found));
    }
  }

  @OnClick(R.id.btn_radar_reload) void onReload() {
    // Recentres on the last coordinates, which also reapplies the overlay, then closes the drop
    // menu.
    setMapCenter(latitude, longitude);
    hideDropMenu();
  }

  @OnClick({R.id.iv_drop_menu, R.id.iv_close_radar}) void onShowMenuRadarOverlayType() {
    toggleDropMenu();
  }

  /**
   * Called from the drop menu. The new key is kept in the field, so later calls to setMapCenter
   * reapply this layer.
   */
  @Override public void onRadarTypeSelected(RadarType radarType) {
    dropMenuOpen = false;
    tvTypeRadar.setText(radarType.title);
    hideDropMenu();
    this.radarType = radarType.type;
    OverlayLayers.changeLayer(context, webViewRadar, radarType.type);
  }

  @Override public void onTemperatureUnitChanged() {
    super.onTemperatureUnitChanged();
    // The unit is re-sent only when the stored overlay uses it. For example, with TEMPERATURE
    // stored, a temperature unit change calls changeMetric, while a stored wind overlay ignores
    // it.
    if (PreferenceHelper.getRadarType(context).equals(OverlayLayers.OverlayType.TEMPERATURE.toString())) {
      OverlayLayers.changeMetric(context, webViewRadar, OverlayLayers.OverlayType.TEMPERATURE.toString());
    }
  }

  @Override public void onWindSpeedUnitChanged() {
    super.onWindSpeedUnitChanged();
    // Wind speed units affect three overlays, wind, clouds and waves, so any of these stored keys
    // triggers changeMetric.
    if (PreferenceHelper.getRadarType(context).equals(OverlayLayers.OverlayType.WIND.toString()) || PreferenceHelper.getRadarType(context).equals(
        OverlayLayers.OverlayType.CLOUDS.toString()) || PreferenceHelper.getRadarType(context).equals(OverlayLayers.OverlayType.WAVES.toString())) {
      OverlayLayers.changeMetric(context, webViewRadar, PreferenceHelper.getRadarType(context));
    }
  }

  @Override public void onPressureUnitChanged() {
    super.onPressureUnitChanged();
    if (PreferenceHelper.getRadarType(context).equals(OverlayLayers.OverlayType.PRESSURE.toString())) {
      OverlayLayers.changeMetric(context, webViewRadar, OverlayLayers.OverlayType.PRESSURE.toString());
    }
  }

  @Override public void onPrecipitationUnitChanged() {
    super.onPrecipitationUnitChanged();
    if (PreferenceHelper.getRadarType(context).equals(OverlayLayers.OverlayType.RAIN_SNOW.toString())) {
      OverlayLayers.changeMetric(context, webViewRadar, OverlayLayers.OverlayType.RAIN_SNOW.toString());
    }
  }

  @Override public void onAddressSelected(Address address) {
    this.addressId = address.getFormatted_address();

    tvAddressRadar.setText(address.getFormatted_address());
    // The label comes from the stored preference, not from the radarType field.
    tvTypeRadar.setText(OverlayLayers.getLabel(context, PreferenceHelper.getRadarType(context)));

    latitude = address.getGeometry().getLocation().getLat();
    longitude = address.getGeometry().getLocation().getLng();
    // The first address loads the page with its coordinates in the URL; later addresses recentre
    // the loaded map by JavaScript.
    if (!webViewLoaded) {
      loadRadarWebPage();
    } else {
      setMapCenter(latitude, longitude);
    }
  }

  @Override public void setNavigationButtonsVisible(boolean visible) {
    if (visible) {
      ivNextRadar.setVisibility(View.VISIBLE);
      ivPreviousRadar.setVisibility(View.VISIBLE);
    } else {
      ivNextRadar.setVisibility(View.GONE);
      ivPreviousRadar.setVisibility(View.GONE);
    }
  }

  @Override public void onNavigation(Navigation.NavigationAction navigationAction) {
    // The drawer is closed for every action, even a null one, before the action is handled.
    if (drawerLayoutRadar.isDrawerOpen(Gravity.START)) {
      drawerLayoutRadar.closeDrawer(Gravity.START);
    }
    if (navigationAction == null) {
      return;
    }
    if (navigationAction == Navigation.NavigationAction.HOME) {
      // HOME returns the presenter's primary address instead of the one on screen.
      addressId = presenter.getPrimaryAddressText();
      finishWithAddress();
    } else if (navigationAction == Navigation.NavigationAction.MANAGER_LOCATION) {
      Intent myLocationIntent = new Intent(context, MyLocationActivity.class);
      startActivityForResult(myLocationIntent, 110);
    } else if (navigationAction == Navigation.NavigationAction.WEATHER_FORECAST) {
      finishWithAddress();
    }
  }

  @Override public void onBackPressed() {
    // Back first closes an open drawer, then pops fragments, and only with an empty back stack
    // returns the address and finishes.
    if (drawerLayoutRadar.isDrawerOpen(Gravity.START)) {
      drawerLayoutRadar.closeDrawer(Gravity.START);
    } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
      super.onBackPressed();
    } else {
      finishWithAddress();
    }
  }

  @Override protected void onDestroy() {
    // Failures during teardown are swallowed so that super.onDestroy still runs.
    try {
      presenter.detachView();
      webViewRadar.stopLoading();
      // Pending page timeouts and overlay steps would run against the destroyed views.
      if (handler != null) {
        handler.removeCallbacksAndMessages(null);
      }
      webViewRadar.destroy();
    } catch (Exception ignored) {
    }
    super.onDestroy();
  }

  // Returns the current address to the caller and closes the radar screen
  public void finishWithAddress() {
    Intent returnIntent = new Intent();
    returnIntent.putExtra("ADDRESS_NAME", addressId);
    // The changed-list extra is checked by presence only; its value is the key itself.
    if (addressListChanged) {
      returnIntent.putExtra("KEY_ADDRESS_LIST_BE_CHANGED", "KEY_ADDRESS_LIST_BE_CHANGED");
    }
    setResult(RESULT_OK, returnIntent);
    finish();
  }

  /**
   * Loads the page once with the current coordinates and layer name in its query string, then
   * installs clients that drive the progress overlay and the timed startup steps.
   */
  @SuppressLint("SetJavaScriptEnabled") public void loadRadarWebPage() {

    webViewRadar.getSettings().setJavaScriptEnabled(true);
    webViewRadar.loadUrl("https://radar.weatherradar.example/en/radar-mobile?lat=" + latitude + "&lng=" + longitude + "&overlay="
        + OverlayLayers.getLayerName(radarType));
    webViewRadar.setBackgroundColor(Color.TRANSPARENT);
    webViewRadar.getSettings().setGeolocationEnabled(true);
    webViewRadar.getSettings().setSupportZoom(true);
    webViewRadar.getSettings().setAllowContentAccess(true);
    try {
      webViewRadar.onResume();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    webViewRadar.setWebChromeClient(new WebChromeClient() {
      @SuppressLint("DefaultLocale") @Override public void onProgressChanged(WebView view, int newProgress) {
        try {
          // Shows the load percentage; a progress of 42 becomes "42%".
          tvProgress.setText(String.format("%d%%", newProgress));
        } catch (Exception ignored) {
        }
      }

      // A script timeout hides the map and shows the network toast, then returns the default
      // answer.
      @Override public boolean onJsTimeout() {
        if (webViewRadar != null) {
          webViewRadar.setVisibility(View.GONE);
          UtilsLib.showToast(getActivityContext(), R.string.network_not_found);
        }
        return super.onJsTimeout();
      }
    });
    webViewRadar.setWebViewClient(new WebViewClient() {
      // Each page start hides the map, shows the progress overlay and restarts the 90-second
      // timeout.
      @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        webViewRadar.setVisibility(View.INVISIBLE);
        rlProgress.setVisibility(View.VISIBLE);
        scheduleProgressTimeout();
        DebugLog.loge("\n" + url);
      }

      @Override public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        DebugLog.loge("\n" + url);
        try {
          if (handler == null) {
            handler = new Handler();
          }
          // The page finished in time, so the pending timeout is cancelled.
          handler.removeCallbacks(hideProgressTask);
        } catch (Exception ignored) {
        }
        if (rlProgress != null) {
          rlProgress.setVisibility(View.GONE);
          webViewRadar.setVisibility(View.VISIBLE);
        }

        // Only the first finish schedules the startup steps: applyTemperatureOverlay after 2.5 s,
        // then a second recentre 1.5 s later, about 4 s after load.
        if (!webViewLoaded) {
          webViewLoaded = true;
          handler.postDelayed(() -> applyTemperatureOverlay(), 2500);
        }
      }

      // Sends temperature units unless the current overlay already is temperature, then recentres,
      // which reapplies the current layer; everything is skipped when rlProgress is null.
      private void applyTemperatureOverlay() {
        if (rlProgress != null) {
          if (!radarType.equalsIgnoreCase(OverlayLayers.OverlayType.TEMPERATURE.toString())) {
            OverlayLayers.changeMetric(context, webViewRadar, OverlayLayers.OverlayType.TEMPERATURE.toString());
          }
          setMapCenter(latitude, longitude);
          handler.postDelayed(() -> refreshRadarView(), 1500);
        }
      }

      private void refreshRadarView() {
        setMapCenter(latitude, longitude);
      }

      // Any SSL error cancels the load instead of proceeding.
      @Override public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        super.onReceivedSslError(view, handler, error);
        handler.cancel();
      }

      // Resource and HTTP errors are only logged; nothing is shown to the user.
      @Override public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        DebugLog.loge("");
      }

      @Override public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        DebugLog.loge("");
      }
    });
  }

  /**
   * Stores the coordinates, runs setView through a javascript: URL and reapplies the current
   * layer. For example, 51.5 and -0.12 give "javascript:W.maps.setView([51.5,-0.12])". Exceptions
   * are printed and swallowed.
   */
  public void setMapCenter(double latitude, double longitude) {
    try {
      this.latitude = latitude;
      this.longitude = longitude;
      String jsCenterMap = "W.maps.setView([" + latitude + "," + longitude + "])";
      String jsFunctionCall = "javascript:" + jsCenterMap;
      webViewRadar.loadUrl(jsFunctionCall);
      OverlayLayers.changeLayer(context, webViewRadar, radarType);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void toggleDropMenu() {
    // Opening needs a network; closing is allowed offline.
    if (!dropMenuOpen && !UtilsLib.isNetworkConnect(context)) {
      UtilsLib.showToast(context, context.getString(R.string.network_not_found));
      return;
    }
    dropMenuOpen = !dropMenuOpen;
    if (dropMenuOpen) {
      showDropMenu();
    } else {
      hideDropMenu();
    }
  }

  private void showDropMenu() {
    frDropMenuRadar.setVisibility(View.VISIBLE);
    ivCloseRadar.setVisibility(View.VISIBLE);
    ivDropMenu.setVisibility(View.GONE);
    if (frDropMenuRadar != null) {
      // A fresh menu view is added on each open with this activity as its listener, and
      // hideDropMenu removes it again.
      RadarDropMenuView overflowMenuView = new RadarDropMenuView(getActivityContext(), this);
      frDropMenuRadar.addView(overflowMenuView);
    }
  }

  private void hideDropMenu() {
    frDropMenuRadar.removeAllViews();
    frDropMenuRadar.setVisibility(View.GONE);
    ivCloseRadar.setVisibility(View.GONE);
    ivDropMenu.setVisibility(View.VISIBLE);
  }

  /**
   * Fires when the 90-second timeout runs out: it stops loading and hides the progress overlay,
   * but leaves the map invisible as onPageStarted set it.
   */
  Runnable hideProgressTask = new Runnable() {
    @Override public void run() {
      if (webViewRadar != null) {
        webViewRadar.stopLoading();
        rlProgress.setVisibility(View.GONE);
      }
    }
  };

  private void scheduleProgressTimeout() {
    if (handler == null) {
      handler = new Handler();
    }
    // Drops any pending timeout first, so repeated page starts keep a single timer.
    handler.removeCallbacks(hideProgressTask);
    handler.postDelayed(hideProgressTask, 90000);
  }

  public void loadBannerAd() {
    // Without the flag or a network, no ad view is created or attached.
    if (FeatureFlags.showAds && UtilsLib.isNetworkConnect(context)) {
      // The banner is kept in the shared static AdViews.radarBannerAdView. It is shown on load and hidden
      // on failure.
      AdViews.radarBannerAdView = AdsHelper.createBannerAd(getActivityContext(), new AdListener() {
        @Override public void onAdFailedToLoad(int errorCode) {
          super.onAdFailedToLoad(errorCode);
          if (AdViews.radarBannerAdView != null) {
            AdViews.radarBannerAdView.setVisibility(View.GONE);
          }
        }

        @Override public void onAdLoaded() {
          super.onAdLoaded();
          if (AdViews.radarBannerAdView != null) {
            AdViews.radarBannerAdView.setVisibility(View.VISIBLE);
          }
        }
      });
      AdsHelper.attachAdView(llAdsRadar, AdViews.radarBannerAdView);
    }
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (resultCode == RESULT_OK) {
      // Both launches of the location screen use request code 110. A changed list reselects the
      // current address and refreshes widgets. A returned formatted address is selected
      // afterwards, so it wins when both extras are present.
      if (requestCode == 110) {
        if (data.hasExtra("KEY_ADDRESS_LIST_BE_CHANGED")) {
          addressListChanged = true;
          presenter.selectAddress(addressId);
          WeatherUtils.updateWidgets(this);
        }
        if (data.hasExtra("KEY_FORMATTED_ADDRESS")) {
          String newFormattedAddress = data.getStringExtra("KEY_FORMATTED_ADDRESS");
          presenter.selectAddress(newFormattedAddress);
        }
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }
}
