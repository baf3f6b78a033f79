// Replacement for com.jndwork.lib.ExitPrompt, a class of the app maker's own library that can't be had here.
// Written from MainActivity's exit flow only: show() puts up an exit prompt and returns true; confirming it
// sets the flag that MainActivity polls every 100 ms (isExitConfirmed / setExitConfirmed).
package com.jndwork.lib;

import android.app.Activity;
import android.app.AlertDialog;

import com.jalvoro.channelapp.forecast.R;

public class ExitPrompt {

    /**
     * Language code for the prompt's texts; MainActivity sets it from the app's locale. The
     * activity's own resources already carry that language, so the texts are taken from them.
     */
    public static String language;

    private static boolean exitConfirmed;

    /**
     * Shows the prompt titled with appName, asking the app's exit question; OK confirms the exit,
     * Cancel closes the prompt. The type and email arguments are taken as the callers pass them but
     * not used by this replacement.
     */
    public static boolean show(Activity activity, int type, String email, String appName) {
        new AlertDialog.Builder(activity)
                .setTitle(appName)
                .setMessage(R.string.msg_exit_app)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> exitConfirmed = true)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
        return true;
    }

    public static boolean isExitConfirmed() {
        return exitConfirmed;
    }

    public static void setExitConfirmed(boolean confirmed) {
        exitConfirmed = confirmed;
    }
}
