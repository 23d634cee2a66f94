/*
 * Serves as the single entry point for permission checks by forwarding every call to two
 * replaceable delegates: status for runtime grants and pagePermissions for page-level decisions.
 * DefaultPagePermissions reads grants back through this object, so assigning a different status
 * also changes what the default page delegate reports.
 */
package com.elvino.setting.guide.manager

import com.elvino.setting.guide.permission.DefaultPagePermissions
import com.elvino.setting.guide.permission.PagePermissions
import com.elvino.setting.guide.permission.PermissionStatus
import com.elvino.setting.guide.permission.PermissionStatusImpl
import java.util.LinkedHashMap

internal object PermissionManager : PermissionStatus, PagePermissions {

    var status : PermissionStatus = PermissionStatusImpl()
    var pagePermissions : PagePermissions = DefaultPagePermissions()

    override fun isCameraGranted(): Boolean {
        return status.isCameraGranted()
    }

    override fun isLocationGranted(): Boolean {
        return status.isLocationGranted()
    }

    override fun needsGuide(currentPage: String): Boolean {
        return pagePermissions.needsGuide(currentPage)
    }

    override fun isSdcardGranted(): Boolean {
        return status.isSdcardGranted()
    }

    override fun getPermissionStates(currentPage: String): LinkedHashMap<String, Boolean> {
        return pagePermissions.getPermissionStates(currentPage)
    }
}
