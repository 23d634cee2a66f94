/*
 * Receives whether overlay-window permission was granted after a permission request.
 */
package com.galrifen.pl.ui.floatwindow.permission;

public interface PermissionCallback {
    void onPermissionCallback(boolean isPermissionGranted);
}
