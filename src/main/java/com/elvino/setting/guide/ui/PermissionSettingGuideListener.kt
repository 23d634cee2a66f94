package com.elvino.setting.guide.ui

/**
 * Events of the permission guide page; startTime is the page's elapsedRealtime at creation.
 */
interface PermissionSettingGuideListener {
    fun onEmptyType()
    fun onLeaveWithoutEnabled(startTime: Long)
    fun onCloseClick()
    fun onOpenHotspotClick(startTime: Long)
    fun onAllPermissionEnabled()
    fun onEnterDetailPage()
}
