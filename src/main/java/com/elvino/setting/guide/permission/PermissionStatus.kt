package com.elvino.setting.guide.permission

/**
 * Runtime permissions the transfer pages check.
 */
interface PermissionStatus {
    fun isCameraGranted(): Boolean
    fun isLocationGranted(): Boolean
    fun isSdcardGranted(): Boolean
}
