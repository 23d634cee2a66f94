/*
 * Maps a page type string to the guide items that page needs, combining exact type-name matches
 * with the running SDK level and flags read from GuideFacade.instance. Every check uses exact,
 * case-sensitive string equality, so an unknown type gets false from each predicate.
 */
package com.elvino.setting.guide.utils

import android.os.Build
import com.elvino.setting.guide.controller.GuideFacade

/**
 * Decides which guide items a page type needs.
 */
internal object GuideTypeUtils {
    fun isCloseHotspotNeeded(currentType: String): Boolean {
        var result = false
        // TYPE_INVITE_INSTALL_APK_RECEIVE matches neither branch and stays false.
        if (isSenderType(currentType)) {
            // For sender, close hotspot only below Android Q.
            if (GuideFacade.instance.isOreoOrLater() &&
                Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
            ) {
                result = true
            }
        } else if (currentType == "TYPE_RECEIVE"
            || currentType == "TYPE_INVITE_INSTALL_APK_SENDER"
        ) {
            result = GuideFacade.instance.isOreoOrLater()
        }
        return result
    }

    fun isOpenHotspotNeeded(currentType: String): Boolean {
        var result = false
        // The facade flag gates all three types; when it is false, no type needs the open-hotspot
        // item.
        if (GuideFacade.instance.isNougatMr1()) {
            if (currentType == "TYPE_RECEIVE"
                || currentType == "TYPE_INVITE_INSTALL_APK_SENDER"
                || currentType == "TYPE_INVITE_INSTALL_APK_RECEIVE"
            ) {
                result = true
            }
        }
        return result
    }

    fun isLocationNeeded(currentType: String): Boolean {
        var result = false
        // Each group reads a different facade flag; TYPE_WLAN is the only type outside the sender
        // and receive groups that can need location.
        if (isSenderType(currentType)) {
            result = GuideFacade.instance.isMarshmallowOrLater
        } else if (currentType == "TYPE_RECEIVE"
            || currentType == "TYPE_INVITE_INSTALL_APK_RECEIVE"
            || currentType == "TYPE_INVITE_INSTALL_APK_SENDER"
        ) {
            result = GuideFacade.instance.isOreoSupported()
        } else if (currentType == "TYPE_WLAN") {
            result = GuideFacade.instance.isOreoFeatureOn
        }
        return result
    }

    fun isSystemSettingNeeded(currentType: String): Boolean {
        // The range is inclusive, API 23 to 24; on API 25 every type gets false.
        return if (Build.VERSION.SDK_INT in Build.VERSION_CODES.M..Build.VERSION_CODES.N) {
            currentType == "TYPE_RECEIVE" || currentType == "TYPE_INVITE_INSTALL_APK_SENDER"
                || currentType == "TYPE_INVITE_INSTALL_APK_RECEIVE"
        } else {
            false
        }
    }

    fun isSenderCategory(currentType: String): Boolean {
        return isSenderType(currentType)
    }

    fun isInviteReceiveType(currentType: String): Boolean {
        return currentType == "TYPE_INVITE_INSTALL_APK_RECEIVE"
    }

    fun isInviteSenderType(currentType: String): Boolean {
        return currentType == "TYPE_INVITE_INSTALL_APK_SENDER"
    }

    fun isReceiveType(currentType: String): Boolean {
        return currentType == "TYPE_RECEIVE"
    }

    /**
     * Thirteen names count as senders; TYPE_INVITE_INSTALL_APK_SENDER is not among them and is
     * handled by the explicit branches in the predicates above.
     */
    fun isSenderType(currentType: String): Boolean {
        return currentType == "TYPE_SENDER"
            || currentType == "TYPE_RECEIVE_RECORD_SENDER"
            || currentType == "TYPE_FILE_MANAGER_IMAGE_SENDER"
            || currentType == "TYPE_FILE_MANAGER_VIDEO_SENDER"
            || currentType == "TYPE_FILE_MANAGER_MUSIC_SENDER"
            || currentType == "TYPE_SEARCH_SENDER"
            || currentType == "TYPE_RECENT_SENDER"
            || currentType == "TYPE_GROUP_RECENT_SENDER"
            || currentType == "TYPE_CATEGORY_APK_SENDER"
            || currentType == "TYPE_CATEGORY_DOC_SENDER"
            || currentType == "TYPE_CATEGORY_OTHER01_SENDER"
            || currentType == "TYPE_CATEGORY_WHATSAPP_SENDER"
            || currentType == "TYPE_MEDIA_DETAIL_SENDER"
    }
}
