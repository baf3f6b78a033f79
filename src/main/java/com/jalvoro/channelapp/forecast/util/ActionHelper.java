/*
 * Decides whether the device has one of a fixed list of background-start settings screens and
 * walks the user to it through a dialog. Two flags are kept in PreferenceHelper: whether that
 * screen was ever opened and whether the toolbar warning was put off. findAutoStartIntent is the
 * shared step. The first resolvable entry of AUTO_START_SCREENS both decides whether the warning
 * applies and is the screen that "Settings" opens.
 */
package com.jalvoro.channelapp.forecast.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jalvoro.channelapp.forecast.R;
import com.jalvoro.channelapp.forecast.database.PreferenceHelper;

/**
 * Some phone makers stop apps in the background unless the user allows them to start on their
 * own in the maker's "auto-start" screen. Notifications, the lock screen and widgets need that,
 * so the app points the user there once.
 */
public class ActionHelper {

    /**
     * Set only when "Settings" really started a screen; from then on shouldShowEnableAutoStart
     * stays false.
     */
    private static final String KEY_AUTO_START_OPENED = "KEY_AUTO_START_OPENED";
    /**
     * Set by "Cancel"; it hides only the toolbar warning, not the drawer entry.
     */
    private static final String KEY_AUTO_START_LATER = "KEY_AUTO_START_LATER";

    // The makers' auto-start screens, by package and activity.
    private static final ComponentName[] AUTO_START_SCREENS = {
            new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
            new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
            new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity"),
            new ComponentName("com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity"),
            new ComponentName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"),
            new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"),
            new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"),
            new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"),
            new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"),
            new ComponentName("com.asus.mobilemanager", "com.asus.mobilemanager.entry.FunctionActivity")
    };

    /**
     * True while the phone has an auto-start screen that the user has not yet been taken to.
     */
    public static boolean shouldShowEnableAutoStart(Context context) {
        // Needs both a resolvable screen and no earlier opening; a device with none of the listed
        // screens gets false whatever the flag says.
        return findAutoStartIntent(context) != null
                && !PreferenceHelper.getBooleanSPR(KEY_AUTO_START_OPENED, context);
    }

    /**
     * The warning sits in the toolbar until the user puts it off with "Cancel"; after that it is
     * only shown in the drawer.
     */
    public static boolean canShowAutoStartWarning(Context context) {
        // True until "Cancel" is pressed once; "Settings" leaves this flag alone.
        return !PreferenceHelper.getBooleanSPR(KEY_AUTO_START_LATER, context);
    }

    /**
     * Explains the auto-start setting. "Settings" opens the maker's screen and then calls
     * onOpened, which may be null.
     */
    public static void showAutoStartDialog(Context context, MaterialDialog.SingleButtonCallback onOpened) {
        new MaterialDialog.Builder(context)
                .title(R.string.wu_auto_start_title)
                .content(R.string.wu_auto_start_message)
                .positiveText(R.string.button_settings)
                .negativeText(R.string.button_cancel)
                .onPositive((dialog, which) -> {
                    // Looked up again at tap time rather than reused from the check.
                    Intent intent = findAutoStartIntent(context);
                    // If no screen resolves now, the flag stays unset and nothing opens, but
                    // onOpened still runs below.
                    if (intent != null) {
                        PreferenceHelper.saveBooleanSPR(KEY_AUTO_START_OPENED, true, context);
                        // The intent already carries NEW_TASK, so a context that is not an
                        // activity can start it too.
                        context.startActivity(intent);
                    }
                    if (onOpened != null) {
                        onOpened.onClick(dialog, which);
                    }
                })
                .onNegative((dialog, which) -> PreferenceHelper.saveBooleanSPR(KEY_AUTO_START_LATER, true, context))
                .show();
    }

    private static Intent findAutoStartIntent(Context context) {
        PackageManager pm = context.getPackageManager();
        // The array is tried in order and the first match wins, so for a package listed with two
        // activities the earlier one is preferred.
        for (ComponentName screen : AUTO_START_SCREENS) {
            Intent intent = new Intent().setComponent(screen).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // resolveActivity gives null when no installed activity matches the component.
            if (pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                return intent;
            }
        }
        // No listed screen on this device, so both the warning and the dialog's button have
        // nothing to open.
        return null;
    }
}
