/*
 * Reacts to screen broadcasts by requesting voice-call audio focus and then starting or stopping
 * the lock screen service based on the focus result. The audioManager field carries the manager
 * from onReceive into requestAudioFocus and is cleared once the lock screen has started. When the
 * lock screen setting is off, the service is stopped and no focus is requested.
 */
package com.jalvoro.channelapp.forecast.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;

import com.jalvoro.channelapp.forecast.database.ApplicationModules;
import com.jalvoro.channelapp.forecast.database.PreferenceHelper;
import com.jalvoro.channelapp.forecast.util.WeatherUtils;
import com.jalvoro.channelapp.forecast.service.ServiceLockScreen;
import com.utility.DebugLog;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The lock screen service is started once audio focus is granted, at once or in the focus callback.
 * If ringing or in-call audio mode follows a transient loss, the lock screen is stopped instead.
 */
public class LockScreenReceiver extends BroadcastReceiver {

    private AudioManager audioManager;

    @Override
    public void onReceive(Context context, Intent intent) {

        if (!WeatherUtils.isLockScreenEnabled(context)) {
            context.stopService(new Intent(context, ServiceLockScreen.class));
            return;
        }

        final String action = intent.getAction();
        DebugLog.loge("action: " + action);

        // The manager is stored in the field because requestAudioFocus dereferences it directly;
        // calling requestAudioFocus before this assignment would throw a NullPointerException.
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        requestAudioFocus(context.getApplicationContext(), action);
    }

    private void startLockScreenService(final Context context, String action) {
        if (context == null) return;

        try {
            DebugLog.loge("");
            final Intent lockServiceIntent = new Intent(context,
                    ServiceLockScreen.class);

            // The service is started only when at least one saved address exists; with an empty
            // list no service starts, but focus is still re-requested below.
            if (!ApplicationModules.getAddressList(context).isEmpty()) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    context.startService(lockServiceIntent);
                } else {
                    context.startForegroundService(lockServiceIntent);
                }
            }

            // A second focus request is made with a null listener, and then the field is cleared.
            // Any later focus callback that reaches this method again therefore skips this block.
            if (audioManager != null) {
                audioManager.requestAudioFocus(null, AudioManager.STREAM_VOICE_CALL,
                        AudioManager.AUDIOFOCUS_GAIN);
                audioManager = null;
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    public void requestAudioFocus(Context context, String action) {
        // The listener captures the application context and the action, so callbacks arriving
        // after onReceive has returned can still start or stop the service.
        AudioManager.OnAudioFocusChangeListener listener = focusChange -> onAudioFocusChanged(context, action, focusChange);

        if (audioManager.requestAudioFocus(listener, AudioManager.STREAM_VOICE_CALL,
                AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            startLockScreenService(context, action);
        }
    }

    private void onAudioFocusChanged(final Context context, String action, int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
            case AudioManager.AUDIOFOCUS_LOSS:
                startLockScreenService(context, action);
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                DebugLog.loge("onAudioFocusChange AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                startLockScreenService(context, action);
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // A single-thread scheduler runs the mode check once, 100 ms later. Calling
                // shutdown still lets that delayed task run and then releases the thread.
                ScheduledExecutorService deferred = Executors.newSingleThreadScheduledExecutor();
                deferred.schedule(() -> handleDeferredAudioMode(context), 100, TimeUnit.MILLISECONDS);
                deferred.shutdown();
                break;

            default:
                break;
        }
    }

    private void handleDeferredAudioMode(Context context) {
        // The field is cleared once the lock screen starts, so the mode is read from a fresh one.
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        DebugLog.loge("onAudioFocusChange defer mode = " + audioManager.getMode());
        switch (audioManager.getMode()) {
            case AudioManager.MODE_RINGTONE:
            case AudioManager.MODE_IN_CALL:
                context.stopService(new Intent(context, ServiceLockScreen.class));
                break;
            default:
                break;
        }
    }
}
