/*
 * Interprets permission request results and checks current grants against the application context.
 */
package com.elvino.setting.guide.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.elvino.common.CommonUtils
import com.elvino.setting.guide.permission.PermissionResult

@SuppressLint("MissingPermission")
object PermissionUtils {

    fun getPermissionResult(
        activity: Activity, permissionArray: Array<String>,
        grantResults: Map<String, Boolean>?
    ): PermissionResult {

        var result = PermissionResult.FAIL_PERMISSION
        // A null or empty result map counts as a plain failure, whatever permissionArray holds.
        if (grantResults == null || grantResults.isEmpty()) {
            return result
        }

        // Success depends only on the map's values, so permissions in the array but absent from
        // the map do not block it.
        val allGranted = grantResults.values.all { it }
        if (allGranted) {
            result = PermissionResult.SUCCESS_PERMISSION
        } else {
            var finalDenied = false
            // The first denied permission with no rationale to show makes the result
            // FAIL_PERMISSION_FINAL; otherwise it stays FAIL_PERMISSION.
            for (perm in permissionArray) {
                // A permission listed in the array but missing from the map fails this test and is
                // treated as denied.
                if (grantResults[perm] == true) {
                    continue
                }
                // No rationale is shown once the user chose not to be asked again
                finalDenied = !ActivityCompat.shouldShowRequestPermissionRationale(activity, perm)
                // Example: CAMERA granted, LOCATION denied with a rationale and STORAGE denied
                // without one gives FAIL_PERMISSION_FINAL at STORAGE; without STORAGE the loop
                // ends and the result stays FAIL_PERMISSION.
                if (finalDenied) {
                    break
                }
            }
            if (finalDenied) {
                result = PermissionResult.FAIL_PERMISSION_FINAL
            }
        }

        return result
    }

    /**
     * Check whether the specified permissions are allowed or not.
     */
    fun arePermissionsGranted(permissionArray: Array<String>): Boolean {
        var everyPermissionGranted = true
        val context = CommonUtils.getApplication()
        // Stops at the first denied permission; an empty array returns true.
        for (perm in permissionArray) {
            val havePermission = PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context,
                perm)
            if (!havePermission) {
                everyPermissionGranted = false
                break
            }
        }
        return everyPermissionGranted
    }
}
