package com.galrifen.bpl.danmaku.model;

import android.graphics.Bitmap;
import android.opengl.Matrix;

import com.galrifen.bpl.danmaku.utils.ProjectionMatrices;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A placed danmaku as the GL renderer draws it: a textured quad that starts at the right edge of
 * the view and moves left by translateX. The renderer uploads bitmap once and then keeps textureId
 * and the shader locations here.
 */
public class DanmakuItem {
    public int id = -1;
    public Bitmap bitmap;
    public int width;
    public int height;
    public int margin;
    public int viewWidth;
    public int viewHeight;
    public float translateX;
    public float translateY;
    public float speed;
    public float frameStep;
    public String vertexShader;
    public String fragmentShader;
    public boolean uploaded;
    public int program;
    public int positionLocation;
    public int texCoordLocation;
    public int mvpLocation;
    public int offsetXLocation;
    public int offsetYLocation;
    public int offsetZLocation;
    public int viewWidthLocation;
    public int viewHeightLocation;
    public int textureId = -1;
    public final float[] mvpMatrix = new float[16];
    public FloatBuffer vertexBuffer;
    public FloatBuffer texCoordBuffer;

    /** data is the bitmap a TextMeasurer drew; the item leaves once it has moved past its width. */
    public DanmakuItem(Bitmap data) {
        bitmap = data;
        width = data.getWidth();
        height = data.getHeight();
        margin = width;
    }

    private static FloatBuffer floats(float... values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    /**
     * Builds the quad for the current view size, in pixels just right of the view, and the
     * matrix from the shared projection and view. Speed crosses view plus item in 8 seconds.
     */
    public void prepare() {
        float left = viewWidth;
        float right = viewWidth + width;
        vertexBuffer = floats(left, 0.0F, 0.0F, left, height, 0.0F, right, 0.0F, 0.0F, right, height, 0.0F);
        texCoordBuffer = floats(0.0F, 0.0F, 0.0F, 1.0F, 1.0F, 0.0F, 1.0F, 1.0F);
        Matrix.multiplyMM(mvpMatrix, 0, ProjectionMatrices.projectionMatrix, 0, ProjectionMatrices.viewMatrix, 0);
        if (speed == 0.0F) {
            speed = (viewWidth + width) / 8000.0F;
        }
    }
}
