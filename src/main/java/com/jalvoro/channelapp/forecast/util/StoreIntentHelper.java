/*
 * Opens the app's store page, the developer site, a feedback email and a share chooser through
 * implicit intents. storeLinkSuffix is static state shared by the store methods:
 * openStoreAfterFetch fills it from MoreAppsFetcher, and openStoreWithSuffix reads it, falling
 * back to this app's details path when it is empty. Store links try the market scheme first and
 * retry with the web URL when no activity handles it.
 */
package com.jalvoro.channelapp.forecast.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;

import com.jalvoro.channelapp.forecast.R;
import com.jalvoro.channelapp.forecast.network.MoreAppsFetcher;
import com.utility.SharedPreference;

import java.util.ArrayList;
import java.util.List;

public class StoreIntentHelper {
    /**
     * Stays empty until a fetch completes; once it holds a non-empty value, openStoreAfterFetch
     * skips further fetches.
     */
    public static String storeLinkSuffix = "";

    public static void saveMoreAppsInfo(Context con, String suffix) {
        SharedPreference.setString(con, "MORE_APPS_INFO", suffix);
    }

    public static void openStoreListing(Context con) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the intent start from a non-Activity context such as the application.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            i.setData(Uri.parse("market://details?id=com.jalvoro.channelapp.forecast"));
            con.startActivity(i);
        } catch (android.content.ActivityNotFoundException e1) {
            try {
                i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.jalvoro.channelapp.forecast"));
                con.startActivity(i);
            } catch (Exception ex) {
            }
        }
    }

    public static void openStoreWithSuffix(Context con) {
        String suffix = storeLinkSuffix;
        if (suffix.isEmpty())
            suffix = "details?id=com.jalvoro.channelapp.forecast";
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            i.setData(Uri.parse("market://" + suffix));
            con.startActivity(i);
        } catch (android.content.ActivityNotFoundException e1) {
            try {
                i.setData(Uri.parse("https://play.google.com/store/apps/" + suffix));
                con.startActivity(i);
            } catch (Exception ex) {
            }
        }
    }

    /* *******************************************
     * Action Go to development company web home page
     */
    public static void openDeveloperSite(Context con) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            i.setData(Uri.parse("https://sites.google.com/view/examplestudio"));
            con.startActivity(i);
        } catch (android.content.ActivityNotFoundException e1) {
            try {
                i.setData(Uri.parse("https://sites.google.com/view/examplestudio"));
                con.startActivity(i);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * ***********************************************
     * Action Sending Mail to Developer
     */
    public static void sendFeedbackEmail(Context con) {
        Intent email = new Intent(Intent.ACTION_SEND);
        email.setType("text/email");
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@studio.example"});
        email.putExtra(Intent.EXTRA_SUBJECT, con.getString(R.string.lbl_report_problem) + " " +
                con.getString(R.string.app_name));
        // The chooser lets the user pick any app that accepts the intent. The subject combines the
        // report-problem label and the app name.
        con.startActivity(Intent.createChooser(email, con.getString(R.string
                .lbl_report_problem)));
    }

    /**
     * ************************************************
     * Action Sharing App (via social network apps supported)
     */
    public static void shareApp(Context context) {
        if (context == null)
            return;
        List<Intent> targetShareIntents = new ArrayList<Intent>();

        // Order matters: the first app found becomes the chooser's main target, and the rest are
        // offered as initial intents.
        String[] SHARE_APP_LIST = new String[]{"facebook", "twitter", "plus", "line",
                "zalo", "gmail"};

        for (String name : SHARE_APP_LIST) {
            Intent intent = createShareIntent(context, name);
            if (intent != null)
                targetShareIntents.add(intent);
        }

        // With no matching app installed, the method returns without showing anything.
        if (targetShareIntents.isEmpty())
            return;

        try {
            Intent chooserIntent = Intent.createChooser(targetShareIntents.remove(0), "Share app");
            chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            chooserIntent.putExtra(Intent
                    .EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[]{}));
            context.startActivity(chooserIntent);
        } catch (Exception ex) {
        }
    }

    private static Intent createShareIntent(Context context, String name) {
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        // Gmail is queried with a wildcard type and the others with text/plain, so the set of
        // candidate activities differs by name.
        if (name.equals("gmail"))
            share.setType("*/*");
        else
            share.setType("text/plain");

        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resInfo = pm.queryIntentActivities(share, 0);
        if (!resInfo.isEmpty()) {
            for (ResolveInfo info : resInfo) {
                // Matches the name as a substring of the lowercased package or activity class
                // name. The first matching activity wins.
                if (info.activityInfo.packageName.toLowerCase().contains(name) || info.activityInfo
                        .name.toLowerCase().contains(name)) {

                    share.putExtra(Intent.EXTRA_SUBJECT, "Android Weather app");
                    share.putExtra(Intent.EXTRA_TEXT,
                            "http://play.google.com/store/apps/details?id=com.jalvoro.channelapp.forecast");
                    share.setPackage(info.activityInfo.packageName);
                    return share;
                }
            }
            // Any non-null result is pinned to one package, so it opens that app directly.
            return null;
        } else
            return null;
    }

    public static void openStoreAfterFetch(Context con) {
        if (!TextUtils.isEmpty(storeLinkSuffix))
            openStoreWithSuffix(con);
        else {
            WeatherUtils.showLoadingDialog(con, con.getString(R.string.lbl_please_wait));
            // The loading dialog shown here is hidden in onMoreAppsInfoFetched, after the store
            // intent is sent.
            MoreAppsFetcher fetcher = new MoreAppsFetcher(con, result -> onMoreAppsInfoFetched(con, result));
            fetcher.fetch();
        }
    }

    private static void onMoreAppsInfoFetched(Context con, String result) {
        // The fetched suffix is cached before the store opens, so later calls go straight to
        // openStoreWithSuffix.
        storeLinkSuffix = result;
        openStoreWithSuffix(con);
        WeatherUtils.hideLoadingDialog();
    }
}
