/*
 * Base view type shared by activities and view groups, extending MvpView.
 */
package com.jalvoro.channelapp.forecast.base;

public interface BaseView extends  MvpView{
}
