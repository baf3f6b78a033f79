/*
 * A generic listener registry. The constructor fixes which method notifyListeners calls, and
 * subclasses can pass another Call to the protected overload to reach a different method on the
 * same listeners.
 */
package com.jalvoro.channelapp.forecast.weather.events;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A list of listeners that notifyListeners calls one by one, in the order they registered.
 */
public class Notifier<T> {

    public interface Call<T> {
        void on(T listener);
    }

    // A listener may unregister itself while being notified.
    private final List<T> listeners = new CopyOnWriteArrayList<>();
    private final Call<T> call;

    public Notifier(Call<T> call) {
        this.call = call;
    }

    /**
     * A listener already registered is not added twice.
     */
    public void register(T listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregister(T listener) {
        listeners.remove(listener);
    }

    public void notifyListeners() {
        notifyListeners(call);
    }

    protected void notifyListeners(Call<T> call) {
        // Iterates over a snapshot, so listeners added or removed during this pass do not change
        // who is called in it.
        for (T listener : listeners) {
            call.on(listener);
        }
    }
}
