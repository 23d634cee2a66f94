package com.elvino.setting.guide.ui

/**
 * Supplies the page type ("TYPE_SENDER", "TYPE_RECEIVE", ...) and state the guide page shows.
 */
interface PermissionSettingTypeListener {
    fun getType(): String
    fun getState(): String
}
