package com.elvino.setting.guide.controller;

import android.os.Build;

/**
 * 版本检查工具类
 * 
 * 提供统一的版本检查方法
 */
public final class DefaultVersionCheck implements VersionCheck {

    /**
     * Stateless: every answer comes straight from Build.VERSION.SDK_INT, so results stay fixed for
     * the process.
     */
    public DefaultVersionCheck() {
    }

    /**
     * 检查是否为 Android 8.0 (API 26) 或更高版本
     * 
     * @return 如果版本 >= 26 返回 true，否则返回 false
     */
    public boolean isOreoOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * 检查是否为 Android 7.1 (API 25) 版本
     * 
     * @return 如果版本 == 25 返回 true，否则返回 false
     */
    public boolean isNougatMr1() {
        // Exact match, true only on API 25 and false on both 24 and 26.
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1;
    }

    /**
     * 检查是否为 Android 6.0 (API 23) 或更高版本
     * 
     * @return 如果版本 >= 23 返回 true，否则返回 false
     */
    public boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * 检查是否为 Android 8.0 之前的版本
     * 
     * @return 如果版本 < 26 返回 true，否则返回 false
     */
    public boolean isPreOreo() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O;
    }

    /**
     * 检查是否为 Android 8.0 及以上版本
     * 
     * @return 如果版本 >= 26 返回 true，否则返回 false
     */
    public boolean isOreoSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * Same test as isOreoOrLater and isOreoSupported, so all three always agree.
     */
    public boolean isOreoFeatureOn() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
