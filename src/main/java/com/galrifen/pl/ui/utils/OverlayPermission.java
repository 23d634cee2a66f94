/*
 * Reports the overlay permission as granted while FloatPermissionHelper.permissionPending is true,
 * and otherwise returns the static flag, which starts false.
 */
package com.galrifen.pl.ui.utils;

import com.galrifen.pl.ui.floatwindow.permission.FloatPermissionHelper;

public class OverlayPermission {

    public static boolean overlayGranted = false;

    public static boolean isOverlayGranted(){
        if(FloatPermissionHelper.permissionPending)return true;
        return overlayGranted;
    }

}
