package com.galrifen.bpl.danmaku.utils;

import java.util.HashSet;
import java.util.Set;

/**
 * Process-wide danmaku GL state: the one shader program and its locations (-1 until looked up),
 * the pool of spare texture ids, the ids freed by items that left the screen, and the input
 * panel's style choices (-1 for none). Sets are guarded by the class lock.
 */
public class DanmakuIdPool {
    public static int program = -1;
    public static int positionLocation = -1;
    public static int texCoordLocation = -1;
    public static int mvpLocation = -1;
    public static int offsetXLocation = -1;
    public static int offsetYLocation = -1;
    public static int offsetZLocation = -1;
    public static int viewWidthLocation = -1;
    public static int viewHeightLocation = -1;
    public static final Set<Integer> freeTextureIds = new HashSet<>();
    public static final Set<Integer> freeIds = new HashSet<>();
    public static int colorIndex = -1;
    public static int sizeIndex = -1;
    public static int modeIndex = -1;
    public static int speedIndex = -1;
}
