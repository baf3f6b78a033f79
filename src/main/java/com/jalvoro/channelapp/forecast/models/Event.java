/*
 * Lists six app-wide event kinds used as signals, one per constant.
 */
package com.jalvoro.channelapp.forecast.models;

public enum Event {
  WEATHER_NEWS_STATUS_CHANGED,
  DARK_BACKGROUND_ENABLE,
  RECREATE_APP,
  OPEN_NAV_MENU,
  CURRENT_ADDRESS_CHANGED,
  CHECK_AUTO_START_MANAGER
}
