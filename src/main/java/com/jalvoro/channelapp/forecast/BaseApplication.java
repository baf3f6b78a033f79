/*
 * Application subclass that sets up process-wide state at startup. It records itself as the static
 * instance, and kills the process instead of initialising when resources are unavailable.
 * Otherwise it creates the job manager, sets the preference mode, and starts the daily news
 * schedule and widget updates, in that order. It also holds a static foreground flag that other
 * code sets and clears, plus a lazily created Volley request queue that addToRequestQueue feeds.
 */
package com.jalvoro.channelapp.forecast;

import android.os.Build;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.android.volley.toolbox.Volley;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.evernote.android.job.JobManager;
import com.jalvoro.channelapp.forecast.database.PreferenceHelper;
import com.jalvoro.channelapp.forecast.job.AppJobCreator;
import com.jalvoro.channelapp.forecast.news.DailyNewsPreference;
import com.jalvoro.channelapp.forecast.util.NotificationAlarms;
import com.jalvoro.channelapp.forecast.widgets.WidgetHelper;
import com.utility.DebugLog;
import com.utility.SharedPreference;

public class BaseApplication extends MultiDexApplication {

    public static boolean debugEnabled = false;
    public static boolean mainActivityRunning = false;

    private RequestQueue requestQueue;
    private static BaseApplication instance;
    /**
     * Only changed through setForeground and clearForeground; it is static and not volatile, so it
     * holds whatever the last caller set.
     */
    private static boolean foreground = false;
    public static final String TAG = BaseApplication.class.getSimpleName();

    public static boolean isForeground() {
        return foreground;
    }

    public static void setForeground() {
        foreground = true;
    }

    public static void clearForeground() {
        foreground = false;
    }

    public static synchronized BaseApplication getInstance() {
        if (instance == null)
            instance = new BaseApplication();

        return instance;
    }

    /**
     * Created on the first call from the application context, so the queue is not tied to any
     * activity; later calls return the same queue.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to the class name, so every queued request carries a tag
        // that can be matched later.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before killIfReplacing, so getInstance returns this object even on the
        // early-return path.
        instance = this;

        // When the process is killed here, none of the job, preference or widget setup below runs.
        if (killIfReplacing())
            return;

        JobManager.create(this).addJobCreator(new AppJobCreator());
        SharedPreference.setPreferenceMode(this, SharedPreference.PreferenceMode.MODE_PRIVATE);
        DailyNewsPreference.initPreferences(this);
        DailyNewsPreference.initSchedule(this);
        WidgetHelper.initWidgets(this);
        WidgetHelper.startWidgetUpdates(this);

        // The ongoing notification is started here only below Android O
        if (PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", this) && Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            NotificationAlarms.startOngoingNotification(this);
    }

    /**
     * Treats a null getResources() as the app being replaced: it logs, kills its own process and
     * returns true.
     */
    private boolean killIfReplacing() {
        if (getResources() == null) {
            DebugLog.loge("app is replacing...kill");
            android.os.Process.killProcess(android.os.Process.myPid());
            return true;
        }
        return false;
    }
}
