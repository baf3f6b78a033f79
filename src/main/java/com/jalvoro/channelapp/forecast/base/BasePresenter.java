/*
 * Holds a presenter's one attached view. getView returns null before attachView and after
 * detachView.
 */
package com.jalvoro.channelapp.forecast.base;

public abstract class BasePresenter<V extends MvpView> {

    private V view;

    public void attachView(V mvpView) {
        view = mvpView;
    }

    public void detachView() {
        view = null;
    }

    public V getView() {
        return view;
    }
}
