/*
 * Public mutable scale, opacity, rotation, position, velocity and acceleration floats; every one
 * starts at 0f, scale included, until assigned.
 */
package com.galrifen.feature.space.renderer.physical;

public class PhysicalProperties {
    public float scaleX;
    public float scaleY;

    /**
     * 透明度
     */
    public float opacity;

    /**
     * 旋转 角度
     */
    public float rotation;

    /**
     * x 轴坐标
     */
    public float x;

    /**
     * y 轴坐标
     */
    public float y;

    public float velocityX, velocityY, accelX, accelY;
}
