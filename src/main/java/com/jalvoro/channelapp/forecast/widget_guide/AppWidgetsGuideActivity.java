/*
 * Lists sixteen widget previews in a two-column grid. Tapping a card or the guide menu item swaps
 * in the how-to-add guide fragment, and a second menu item opens the widget settings screen.
 * onCreate fills the item list before the adapter is made, and the adapter keeps that same list.
 * The options menu is stored when it is inflated, so later calls can hide the guide item while the
 * guide shows. A back press with a non-empty back stack brings the item back and restores the list
 * title.
 */
package com.jalvoro.channelapp.forecast.widget_guide;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalvoro.channelapp.forecast.FeatureFlags;
import com.jalvoro.channelapp.forecast.R;
import com.jalvoro.channelapp.forecast.util.AdsHelper;
import com.jalvoro.channelapp.forecast.util.FragmentUtils;
import com.jalvoro.channelapp.forecast.util.LocaleHelper;
import com.jalvoro.channelapp.forecast.util.WeatherUtils;
import com.jalvoro.channelapp.forecast.weather.WeatherConstants;
import com.utility.SharedPreference;

import java.util.ArrayList;
import java.util.List;

public class AppWidgetsGuideActivity extends AppCompatActivity implements AppWidgetPreviewAdapter.OnPreviewClickListener {

  @BindView(R.id.toolbar)
  Toolbar toolbar;

  @BindView(R.id.app_bar_layout)
  AppBarLayout appBarLayout;

  @BindView(R.id.rv_app_widgets)
  RecyclerView rvAppWidgets;

  @BindView(R.id.fr_ads_container)
  FrameLayout frAdsContainer;

  @BindView(R.id.iv_dark_background)
  ImageView ivDarkBackground;

  /**
   * Made once in setupRecyclerView, and it reads previewItems by reference.
   */
  private AppWidgetPreviewAdapter previewAdapter;

  private List<GuideStepSpec> previewItems = new ArrayList<>();
  private Context context;
  /**
   * Null until onCreateOptionsMenu runs. The menu checks below guard against that.
   */
  private Menu menu;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_weather_widget);
    this.context = this;
    ButterKnife.bind(this);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    // Order matters here: the list is filled before the adapter wraps it, and all three steps need
    // the views bound above.
    loadPreviewItems();
    setupRecyclerView();
    updateDarkBackground();
  }

  public void updateDarkBackground() {
    // The preference defaults to false, so with no stored value the dark backdrop is hidden.
    if (!SharedPreference.getBoolean(context, "KEY_DARK_BACKGROUND_ENABLE", false)) {
      ivDarkBackground.setVisibility(View.GONE);
    } else {
      ivDarkBackground.setVisibility(View.VISIBLE);
    }
  }

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(LocaleHelper.applySavedLocale(base));
  }

  public void setupRecyclerView() {
    previewAdapter = new AppWidgetPreviewAdapter(context, previewItems, this);
    // Two columns, so the sixteen cards fill eight rows.
    rvAppWidgets.setLayoutManager(new GridLayoutManager(context, 2));
    rvAppWidgets.setAdapter(previewAdapter);
  }

  private void loadPreviewItems() {
    // Clearing first keeps the count at sixteen if this runs again.
    previewItems.clear();

    // Each label is the base name plus a size. For example, the first item reads as the widget
    // label followed by " [4x1]". Items come in four groups of four: regular 4xN, regular 5xN,
    // transparent 4xN and transparent 5xN, with N from 1 to 4. Each item asks WeatherUtils for its
    // background.
    String widgetName = getString(R.string.lbl_widget);
    String transparentWidgetName = getString(R.string.lbl_transparent_widget);

    previewItems.add(new GuideStepSpec(R.drawable.widget_preview_4x1, widgetName + " [4x1]", WeatherUtils.getWidgetPreviewBackground()));
    previewItems.add(new GuideStepSpec(R.drawable.widget_preview_4x2, widgetName + " [4x2]", WeatherUtils.getWidgetPreviewBackground()));
    previewItems.add(new GuideStepSpec(R.drawable.widget_preview_4x3, widgetName + " [4x3]", WeatherUtils.getWidgetPreviewBackground()));
    previewItems.add(new GuideStepSpec(R.drawable.widget_preview_4x4, widgetName + " [4x4]", WeatherUtils.getWidgetPreviewBackground()));

    previewItems.add(new GuideStepSpec(R.drawable.widget_preview_5x1, widgetName + " [5x1]", WeatherUtils.getWidgetPreviewBackground()));
    previewItems.add(new GuideStepSpec(R.drawable.widget_preview_5x2, widgetName + " [5x2]", WeatherUtils.getWidgetPreviewBackground()));
    previewItems.add(new GuideStepSpec(R.drawable.widget_preview_5x3, widgetName + " [5x3]", WeatherUtils.getWidgetPreviewBackground()));
    previewItems.add(new GuideStepSpec(R.drawable.widget_preview_5x4, widgetName + " [5x4]", WeatherUtils.getWidgetPreviewBackground()));

    previewItems.add(new GuideStepSpec(R.drawable.preview_transparent_widget_4x1, transparentWidgetName + " [4x1]", WeatherUtils.getWidgetPreviewBackground()));
    previewItems.add(new GuideStepSpec(R.drawable.preview_transparent_widget_4x2, transparentWidgetName + " [4x2]", WeatherUtils.getWidgetPreviewBackground()));
    previewItems.add(new GuideStepSpec(R.drawable.preview_transparent_widget_4x3, transparentWidgetName + " [4x3]", WeatherUtils.getWidgetPreviewBackground()));
    previewItems.add(new GuideStepSpec(R.drawable.preview_transparent_widget_4x4, transparentWidgetName + " [4x4]", WeatherUtils.getWidgetPreviewBackground()));

    previewItems.add(new GuideStepSpec(R.drawable.preview_transparent_widget_5x1, transparentWidgetName + " [5x1]", WeatherUtils.getWidgetPreviewBackground()));
    previewItems.add(new GuideStepSpec(R.drawable.preview_transparent_widget_5x2, transparentWidgetName + " [5x2]", WeatherUtils.getWidgetPreviewBackground()));
    previewItems.add(new GuideStepSpec(R.drawable.preview_transparent_widget_5x3, transparentWidgetName + " [5x3]", WeatherUtils.getWidgetPreviewBackground()));
    previewItems.add(new GuideStepSpec(R.drawable.preview_transparent_widget_5x4, transparentWidgetName + " [5x4]", WeatherUtils.getWidgetPreviewBackground()));
  }

  /**
   * Both a card tap and the guide menu item call this. After the fragment replace, the title and
   * the hidden guide item mark that the guide is showing, and onBackPressed undoes both.
   */
  public synchronized void showGuideFragment() {
    FragmentUtils.clearBackStack(getSupportFragmentManager());
    FragmentUtils.replaceFragment(AppWidgetsGuideFragment.newInstance(), true, "AppWidgetsGuideFragment", getSupportFragmentManager(), R.id.fragment_container);
    getSupportActionBar().setTitle(R.string.lbl_how_to_add_widget);
    if (menu != null) {
      // Skipped if the menu has not been created yet, and the guide item then stays as it is.
      menu.findItem(R.id.action_widget_guide).setVisible(false);
    }
  }

  private void refreshAds() {
    if (FeatureFlags.showAds) {
      AdsHelper.attachAdView(frAdsContainer, WeatherConstants.bannerAdView);
    }
  }

  @Override
  public void onPreviewClick() {
    // Which card was tapped is not passed along, so every card opens the same guide.
    showGuideFragment();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Attached again on each resume, so the banner comes back after the settings screen closes.
    refreshAds();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.widget_guide_menu, menu);
    // Stored for showGuideFragment and onBackPressed, which toggle the guide item.
    this.menu = menu;
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    // The two handled ids return true. Any other id falls through to super.
    if (id == R.id.action_widget_guide) {
      showGuideFragment();
      return true;
    } else if (id == R.id.action_widget_settings) {
      Intent intent = new Intent(context, AppWidgetSettingActivity.class);
      startActivity(intent);
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onBackPressed() {
    // When the back stack is not empty, the guide item and list title are restored before the
    // back press. The back press runs either way.
    if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
      if (menu != null) {
        menu.findItem(R.id.action_widget_guide).setVisible(true);
      }
      getSupportActionBar().setTitle(R.string.lbl_app_widgets);
    }
    super.onBackPressed();
  }

  @Override
  public boolean onSupportNavigateUp() {
    onBackPressed();
    // The back handling above runs first, then the default up handling.
    return super.onSupportNavigateUp();
  }
}
