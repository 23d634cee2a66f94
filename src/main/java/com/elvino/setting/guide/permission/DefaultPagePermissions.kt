/*
 * Builds an ordered map of guide items and their current state for each page type, and judges from
 * that map whether all of the page's conditions are met. getPermissionStates() always adds
 * storage, location-permission and Bluetooth entries. It then adds camera, WLAN, location,
 * system-setting and hotspot entries as GuideTypeUtils selects them for the page. needsGuide()
 * walks the same map, so any item added there is checked without further changes.
 */
package com.elvino.setting.guide.permission

import com.elvino.setting.guide.controller.GuideFacade
import com.elvino.setting.guide.manager.PermissionManager
import com.elvino.setting.guide.utils.GuideTypeUtils

class DefaultPagePermissions : PagePermissions {
    override fun needsGuide(currentPage: String): Boolean {
        // An empty or whitespace-only page name returns false without reading any state.
        if (currentPage.isEmpty() || currentPage.isBlank()) {
            return false
        }
        // Returns true only if every entry is true except CLOSE_HOTSPOT, which must be false; a
        // sender page with all grants and WLAN true but LOCATION false returns false.
        for ((key, value) in getPermissionStates(currentPage)) {
            if (key == "CLOSE_HOTSPOT") {
                if (value) {
                    return false
                }
            } else if (!value) {
                return false
            }
        }
        return true
    }

    override fun getPermissionStates(currentPage: String): LinkedHashMap<String, Boolean> {
        val store = LinkedHashMap<String, Boolean>()

        // sdcard and location first
        store["SDCARD_PERMISSION"] = PermissionManager.isSdcardGranted()
        store["LOCATION_PERMISSION"] = PermissionManager.isLocationGranted()

        val controller = GuideFacade.instance

        //  bluetooth
        store["OPEN_BLUETOOTH"] = controller.hasPermission()

        // camera
        if (GuideTypeUtils.isSenderType(currentPage)) {
            store["CAMERA_PERMISSION"] = PermissionManager.isCameraGranted()
        }

        // wlan
        if (GuideTypeUtils.isSenderType(currentPage)) {
            store["WLAN"] = controller.isAvailable()
        }

        // location
        if (GuideTypeUtils.isLocationNeeded(currentPage)) {
            store["LOCATION"] = controller.isLegacy()
        }
        // system setting
        if (GuideTypeUtils.isSystemSettingNeeded(currentPage)) {
            store["SYSTEM_SETTING"] = controller.canWriteSettings()
        }

        // close hotspot
        if (GuideTypeUtils.isCloseHotspotNeeded(currentPage)) {
            // CLOSE_HOTSPOT and OPEN_HOTSPOT both store controller.isSupported(), so a page with both items
            // gets the same value twice.
            store["CLOSE_HOTSPOT"] = controller.isSupported()
        }

        // open hotspot
        if (GuideTypeUtils.isOpenHotspotNeeded(currentPage)) {
            store["OPEN_HOTSPOT"] = controller.isSupported()
        }
        return store
    }
}
