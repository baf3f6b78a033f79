/*
 * Drives MainActivity under Robolectric and advances the main looper's clock by hand, so splash
 * delays, ad loads and deferred finishes run on demand. Each test sets connectivity or saved
 * preferences before the activity starts where it needs to. It then presses back, taps views or
 * lets time pass, and checks dialogs, visibility and the ad views held in WeatherConstants. Dialog
 * checks rely on ShadowDialog and ShadowAlertDialog remembering the most recent dialog shown.
 */
package com.jalvoro.channelapp.forecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jalvoro.channelapp.forecast.custom.CustomViewPager;
import com.jalvoro.channelapp.forecast.weather.WeatherConstants;
import com.utility.SharedPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Ads (through the ad stand-in) on the dialogs and the ad page, back and exit, the pro-version prompt and sharing, on MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsAndExitTest {

    /**
     * The exact text the share intent must carry.
     */
    private static final String STORE_LINK =
            "http://play.google.com/store/apps/details?id=com.jalvoro.channelapp.forecast";

    private Application context;

    @Before
    public void setUp() {
        // The application supplies the preferences and system services that the activity under
        // test also uses.
        context = RuntimeEnvironment.getApplication();
    }

    /** Starts MainActivity and runs the clock past the splash (and the open-app ad) and the banner requests. */
    private MainActivity startMain() {
        // setup() runs create, start, post-create, resume and makes the activity visible.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This is virtual time, so the 8000 ms pass with no real waiting.
        idle(8000);
        // If this fails, startup has not finished within the clock advanced above.
        assertEquals(View.GONE, main.findViewById(R.id.progress_loading).getVisibility());
        return main;
    }

    private static void idle(long millis) {
        // Runs every task that falls due within the given span of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void pressBack(MainActivity main) {
        // Sends a full press, key down then key up.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Lets work posted by the back handling run.
        idle(50);
    }

    @Test
    public void backOnTheMainScreenOpensTheExitPromptAndConfirmingFinishes() {
        MainActivity main = startMain();

        pressBack(main);

        // The latest framework AlertDialog, which the online prompt uses.
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(prompt);
        assertTrue(prompt.isShowing());
        // Not finishing yet shows that the prompt waits for the user's answer.
        assertFalse(main.isFinishing());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Finishing is deferred, so it shows only after the clock runs.
        idle(200);
        assertTrue(main.isFinishing());
    }

    @Test
    public void offlineBackOpensTheAppsExitDialogWithItsBannerAndYesFinishes() {
        // A null active network means offline; it is set before start so the activity sees it from
        // the beginning.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        MainActivity main = startMain();

        pressBack(main);

        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // The offline path uses the support AlertDialog instead of the framework one.
        assertTrue(dialog instanceof android.support.v7.app.AlertDialog);
        assertTrue(dialog.isShowing());
        ViewGroup adsContainer = (ViewGroup) dialog.findViewById(R.id.ll_ads_container_exit);
        assertEquals(View.VISIBLE, adsContainer.getVisibility());
        // The container holds the shared exit banner instance itself, not a new view.
        assertSame(WeatherConstants.exitBannerAdView, adsContainer.getChildAt(0));
        ((CheckBox) dialog.findViewById(R.id.cb_never_show_again)).setChecked(true);
        // Ticking the box writes the preference at once, before any button is pressed.
        assertTrue(context.getSharedPreferences("com.jndwork.weatherforecast.EXIT_APP_PREF",
                Context.MODE_PRIVATE).getBoolean("EXIT_APP_SEL", false));

        ((android.support.v7.app.AlertDialog) dialog)
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Immediately after Yes the finish is still pending.
        assertFalse(main.isFinishing());
        idle(200);
        assertTrue(main.isFinishing());
    }

    @Test
    public void onceTheNetworkReturnsRateIsShownAndBackOpensTheExitPrompt() {
        // The online network info is kept so it can be restored later.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = manager.getActiveNetworkInfo();
        ShadowConnectivityManager connectivity = shadowOf(manager);
        connectivity.setActiveNetworkInfo(null);
        MainActivity main = startMain();
        // While offline, the rate row stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.llRate).getVisibility());

        connectivity.setActiveNetworkInfo(online);
        // The change is announced with the connectivity broadcast, then the clock runs so its
        // handling completes.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(100);
        pressBack(main);

        // Back online, the rate row shows and back opens the framework prompt.
        assertEquals(View.VISIBLE, main.findViewById(R.id.llRate).getVisibility());
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void closingTheMainScreenDuringTheSplashShowsNoPromptAfterwards() {
        // Sets the open counter to the value at which a full startup shows the pro prompt.
        SharedPreference.setInt(context, "GET_PRO_APP_VERSION", 2);
        // The activity is torn down before the splash delay runs out and is never resumed.
        Robolectric.buildActivity(MainActivity.class).create().start().stop().destroy();

        idle(8000);

        // No dialog of any kind appears once the delayed work runs.
        assertNull(ShadowDialog.getLatestDialog());
        // The counter is unchanged, so a destroyed activity neither counts the open nor prompts.
        assertEquals(2, SharedPreference.getInt(context, "GET_PRO_APP_VERSION", 0));
    }

    @Test
    public void offlineBackAfterNeverShowAgainFinishesWithoutADialog() {
        // commit writes synchronously, so the flag is in place before the activity reads it.
        context.getSharedPreferences("com.jndwork.weatherforecast.EXIT_APP_PREF", Context.MODE_PRIVATE)
                .edit().putBoolean("EXIT_APP_SEL", true).commit();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        MainActivity main = startMain();

        pressBack(main);

        // The activity finishes within the 50 ms that pressBack allows, with no dialog and no
        // further wait.
        assertTrue(main.isFinishing());
    }

    @Test
    public void theAdPageShowsTheBannerAndTheMediumAd() {
        // The place is saved before start so that the pager includes it.
        TestSupport.savePlace(context, "Paris, France", 48.8566, 2.3522);
        MainActivity main = startMain();
        CustomViewPager pager = main.findViewById(R.id.pager);

        // Pages: 1 Paris, 2 the advertisement entry.
        pager.setCurrentItem(2);
        idle(100);

        // instantiateItem returns the page's fragment, which this cast requires.
        View page = ((Fragment) pager.getAdapter().instantiateItem(pager, 2)).getView();
        ViewGroup banner = page.findViewById(R.id.ll_ads_two);
        ViewGroup medium = page.findViewById(R.id.ll_native_home_page);
        // isShown needs the view and all of its ancestors to be visible.
        assertTrue(banner.isShown());
        assertSame(WeatherConstants.bannerAdView, banner.getChildAt(0));
        assertTrue(medium.isShown());
        assertSame(WeatherConstants.pageBannerAdView, medium.getChildAt(0));
    }

    @Test
    public void giftIconAppearsOnceTheGiftAdHasLoadedAndTappingShowsIt() {
        MainActivity main = startMain();
        View gift = main.findViewById(R.id.iv_gift_home);
        // A visible icon right after startup means the gift ad finished loading during the startup
        // wait.
        assertEquals(View.VISIBLE, gift.getVisibility());

        gift.performClick();

        // Shown, so used up; closing it requests the next one, which brings the icon back.
        assertFalse(WeatherConstants.giftInterstitialAd.isLoaded());
        // This runs the close and the next request.
        idle(100);
        assertTrue(WeatherConstants.giftInterstitialAd.isLoaded());
        assertEquals(View.VISIBLE, gift.getVisibility());
    }

    @Test
    public void proPromptOnTheThirdOpenAndNoThanksStopsIt() {
        SharedPreference.setInt(context, "GET_PRO_APP_VERSION", 2);
        startMain();

        // The cast requires the latest dialog to be a MaterialDialog.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(context.getString(R.string.lbl_get_pro_version_title),
                dialog.getContentView().getText().toString());
        // Showing the prompt moved the counter from 2 to 5.
        assertEquals(5, SharedPreference.getInt(context, "GET_PRO_APP_VERSION", 0));
        // Showing the prompt alone does not disable future prompts.
        assertFalse(SharedPreference.getBoolean(context, "GET_PRO_APP_VERSION_DISABLE", false));

        // The neutral button is the "no thanks" choice.
        dialog.getActionButton(DialogAction.NEUTRAL).performClick();

        assertTrue(SharedPreference.getBoolean(context, "GET_PRO_APP_VERSION_DISABLE", false));
    }

    @Test
    public void shareFromTheDrawerStartsAChooserWithTheStoreLink() {
        ResolveInfo twitter = new ResolveInfo();
        twitter.activityInfo = new ActivityInfo();
        twitter.activityInfo.packageName = "com.twitter.android";
        twitter.activityInfo.name = "com.twitter.composer.ComposerActivity";
        // Registers a target for plain-text ACTION_SEND so the share code finds a package to
        // address.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), twitter);
        MainActivity main = startMain();

        main.findViewById(R.id.llShare).performClick();

        Intent started = shadowOf(main).getNextStartedActivity();
        // Skips any other started activities until the chooser is found.
        while (started != null && !Intent.ACTION_CHOOSER.equals(started.getAction())) {
            started = shadowOf(main).getNextStartedActivity();
        }
        assertNotNull(started);
        // The chooser wraps the actual share intent in EXTRA_INTENT.
        Intent share = started.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share intent is aimed at the registered target's package.
        assertEquals("com.twitter.android", share.getPackage());
        assertEquals(STORE_LINK, share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
