package com.galrifen.pl.ui.floatwindow.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Float-window state shared by the player screen and the float player.
 */
public final class FloatWindowUtils {
    /** While true the float window is being dragged, and the float player ignores taps. */
    public static boolean isDragging;

    /** Set when the player leaves for the float window; ResetTask clears it 5 s later. */
    public static boolean isExitingFloat;

    /** Before Android M there is no overlay settings screen: opens the app's details screen. */
    public static void applyPermission(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static final class ResetTask implements Runnable {
        public static final ResetTask INSTANCE = new ResetTask();

        @Override
        public void run() {
            isExitingFloat = false;
        }
    }
}
