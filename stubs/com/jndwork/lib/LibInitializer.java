// Replacement for com.jndwork.lib.LibInitializer, a class of the app maker's own library that can't be had here.
// The app calls init once (MainActivity.initLibrary); the replacement parts need no setup, so it does nothing.
package com.jndwork.lib;

import android.content.Context;

public class LibInitializer {

    public static void init(Context context) {
    }
}
