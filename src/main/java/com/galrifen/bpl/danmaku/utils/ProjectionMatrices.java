package com.galrifen.bpl.danmaku.utils;

/**
 * The projection and view matrices shared by every danmaku item, written by the renderer when the
 * surface changes.
 */
public class ProjectionMatrices {
    public static final float[] projectionMatrix = new float[16];
    public static final float[] viewMatrix = new float[16];
}
