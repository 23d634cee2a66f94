package com.elvino.setting.guide.permission

/**
 * Outcome of a permission request; callers switch on the ordinal (1 asked again, 2 denied for good).
 */
enum class PermissionResult {
    SUCCESS_PERMISSION,
    FAIL_PERMISSION,
    FAIL_PERMISSION_FINAL
}
