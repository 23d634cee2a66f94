/*
 * Holds one shared listener in a static field, null until assigned.
 */
package com.galrifen.player.utils.huawei;

public final class HuaweiManager {
    public static final HuaweiManager instance = new HuaweiManager();
    public static HuaweiListener listener;
}
