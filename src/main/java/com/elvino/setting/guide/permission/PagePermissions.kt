package com.elvino.setting.guide.permission

/**
 * Which guide items a page type shows, and whether the page may go on.
 */
interface PagePermissions {
    fun needsGuide(currentPage: String): Boolean
    fun getPermissionStates(currentPage: String): LinkedHashMap<String, Boolean>
}
