/*
 * Checks whether the app may draw overlay windows and, when it may not, shows a
 * FloatAuthorizationDialog that is handed the PermissionCallback. canDrawOverlay picks its check
 * by Android API level. checkAndRequestPermission and showAuthorizationDialog both build the
 * dialog with the video path, and only the former passes a playback controller.
 */
package com.galrifen.pl.ui.floatwindow.permission;

import android.app.Activity;
import android.content.Context;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;

import com.didiglobal.booster.instrument.c;
import com.galrifen.pl.ui.mvp.PlaybackController;
import com.galrifen.pl.ui.ui.dialog.FloatAuthorizationDialog;

import java.lang.reflect.Method;

public class FloatPermissionHelper {
    /**
     * Both request methods set this to false just before a dialog is shown.
     */
    public static boolean permissionPending;

    /**
     * Request overlay window permission
     */
    public static boolean checkAndRequestPermission(Activity activity, PlaybackController controller, String videoPath, PermissionCallback callback) {
        boolean hasPermission = canDrawOverlay(activity);
        if (!hasPermission) {
            permissionPending = false;
            if (activity == null) {
                return hasPermission;
            }
            FloatAuthorizationDialog dialog = new FloatAuthorizationDialog(activity, controller, callback, videoPath);
            dialog.show();
        }
        return hasPermission;
    }

    public static boolean canDrawOverlay(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean canDrawOverlays = false;
            try {
                canDrawOverlays = Settings.canDrawOverlays(context);
                // When the public check reports false, the same method is called again by
                // reflection; any exception leaves the result false and is only printed.
                if (!canDrawOverlays) {
                    canDrawOverlays = (Boolean) Settings.class
                        .getDeclaredMethod("canDrawOverlays", Context.class)
                        .invoke(null, context);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            c.logInfo("FloatWindowsPermission", "checkFloatPermission:-->" + canDrawOverlays);
            return canDrawOverlays;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            boolean result = false;
            try {
                Object hasPermission;
                // On API 19 to 22 the app-ops service is queried by reflection; only mode 0,
                // AppOpsManager.MODE_ALLOWED, counts as granted, and a missing service, a missing
                // method or an exception yields false.
                Object object = context.getSystemService("appops");
                if (object != null) {
                    // AppOpsManager.checkOp(OP_SYSTEM_ALERT_WINDOW, uid, packageName)
                    Method method = object.getClass().getMethod("checkOp", new Class[]{Integer.TYPE, Integer.TYPE, String.class});
                    if (method != null) {
                        hasPermission = method.invoke(object, new Object[]{Integer.valueOf(24), Integer.valueOf(Binder.getCallingUid()), context.getPackageName()});
                        if (((Integer) hasPermission).intValue() != 0) return result;
                        result = true;
                        return result;
                    }
                }
            } catch (Exception e) {
                StringBuilder sb = new StringBuilder("permissions judge: -->");
                sb.append(e.toString());
                c.logError("FloatWindowsPermission", sb.toString());
            }

            return result;

        } else {
            // Below API 19 no check is made and permission is assumed.
            return true;
        }
    }

    /**
     * Shows the dialog without checking permission and with no playback controller.
     */
    public static void showAuthorizationDialog(Activity activity, String videoPath, PermissionCallback callback) {
        permissionPending = false;
        FloatAuthorizationDialog dialog = new FloatAuthorizationDialog(activity, null, callback, videoPath);
        dialog.show();
    }
}
