package com.elvino.setting.guide.permission

import android.Manifest
import com.elvino.setting.guide.utils.PermissionUtils

class PermissionStatusImpl : PermissionStatus {
    override fun isCameraGranted(): Boolean =
        PermissionUtils.arePermissionsGranted(arrayOf(Manifest.permission.CAMERA))

    override fun isLocationGranted(): Boolean =
        PermissionUtils.arePermissionsGranted(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION))

    override fun isSdcardGranted(): Boolean = PermissionUtils.arePermissionsGranted(
        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE))
}
