/*
 * Marks view groups as base views that presenters can use.
 */
package com.jalvoro.channelapp.forecast.base;

public interface BaseGroupView extends BaseView {
}
