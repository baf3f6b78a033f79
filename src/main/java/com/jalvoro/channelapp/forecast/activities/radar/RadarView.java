/*
 * Contract RadarActivity implements: combines overlay selection, drawer navigation and MvpView,
 * and adds address selection and previous/next button visibility.
 */
package com.jalvoro.channelapp.forecast.activities.radar;

import com.jalvoro.channelapp.forecast.base.MvpView;
import com.jalvoro.channelapp.forecast.fragments.NavigationMenuRadar;
import com.jalvoro.channelapp.forecast.models.location.Address;

public interface RadarView extends RadarTypeListener, MvpView, NavigationMenuRadar.NavigationListener {
  void onAddressSelected(Address address);
  void setNavigationButtonsVisible(boolean isVisible);
}
