/*
 * A FrameLayout base for custom views. When created with a BaseActivity context, it keeps that
 * activity and calls its onViewAttached. With any other context, getBaseActivity returns null.
 * Subclasses build their children in setUpViews.
 */
package com.jalvoro.channelapp.forecast.base;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class BaseViewGroup extends FrameLayout implements BaseGroupView {

    private BaseActivity activity;

    public BaseViewGroup(Context context) {
        super(context);
        attachActivity(context);
    }

    private void attachActivity(Context context) {
        if (context instanceof BaseActivity) {
            activity = (BaseActivity) context;
            activity.onViewAttached();
        }
    }

    public BaseActivity getBaseActivity() {
        return activity;
    }

    protected abstract void setUpViews();

}
