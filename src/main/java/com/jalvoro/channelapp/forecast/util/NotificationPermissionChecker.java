/*
 * Reports whether the app may post notifications by asking AppOpsManager about the
 * post-notification op for this app's uid and package. On API 19 and above, the hidden op constant
 * and checkOpNoThrow are reached by reflection. Below API 19 it always reports true, and any
 * reflection failure is printed and reported as false.
 */
package com.jalvoro.channelapp.forecast.util;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NotificationPermissionChecker {
    /**
     * Held for the checker's lifetime; each call reads services and app info from it.
     */
    private Context context;

    public NotificationPermissionChecker(Context context) {
        this.context = context;
    }

    public boolean isNotificationAllowed() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager appOps = (AppOpsManager) context.
                    getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;
            Class<?> appOpsClass;

            // OP_POST_NOTIFICATION and checkOpNoThrow are hidden, so they are reached via reflection
            try {
                // Resolves to AppOpsManager itself, giving a Class<?> for the reflective lookups.
                appOpsClass = Class.forName(AppOpsManager.class.getName());

                Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow",
                        Integer.TYPE, Integer.TYPE, String.class);
                Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

                // The field is static, so the argument to get is ignored; value is the op's
                // numeric code.
                int value = (int) opPostNotificationValue.get(Integer.class);
                int result = (int) checkOpNoThrowMethod.invoke(appOps, value, uid, pkg);

                // Only MODE_ALLOWED counts; MODE_IGNORED, MODE_ERRORED or any other mode gives
                // false.
                return result == AppOpsManager.MODE_ALLOWED;
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            // Reached only when a reflective step threw.
            return false;
        }
        return true;
    }
}
