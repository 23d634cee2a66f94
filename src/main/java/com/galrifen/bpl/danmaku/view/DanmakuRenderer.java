/*
 * Draws the moving danmaku items with OpenGL ES 2.0, keeping size and timing in the inherited
 * DanmakuRenderState fields. onSurfaceCreated sets blending once. onSurfaceChanged records the
 * surface size, fills the shared projection and view matrices, starts the host's draw task and
 * prepares the items again. onDrawFrame then runs each frame: it optionally caps the rate,
 * advances every item by a fixed step, uploads an item's bitmap to a texture the first time one is
 * present, and draws it with four vertices. The shader program, its locations and the spare
 * texture ids live in static DanmakuIdPool fields, so they are set up once and reused by all
 * items.
 */
package com.galrifen.bpl.danmaku.view;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.SystemClock;
import android.util.Log;

import com.galrifen.bpl.danmaku.controller.DanmakuViewController;
import com.galrifen.bpl.danmaku.model.DanmakuItem;
import com.galrifen.bpl.danmaku.utils.DanmakuIdPool;
import com.galrifen.bpl.danmaku.utils.ProjectionMatrices;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Declares no fields of its own. The items list, size, timing and flags it uses come from
 * DanmakuRenderState, and the views set density, frameLimited and items on it directly.
 */
public class DanmakuRenderer extends DanmakuRenderState implements GLSurfaceView.Renderer {

    /**
     * Called for each frame. Items move even while hidden, so they keep their place when shown
     * again. An item whose bitmap has not been uploaded yet moves but is not drawn.
     */
    @Override
    public void onDrawFrame(GL10 gl10) {
        // Example with frameInterval 16: if the previous frame started 10 ms ago, elapsed is 10
        // and the thread sleeps 6 ms; if it started 20 ms ago, there is no sleep.
        if (this.frameLimited) {
            this.previousTime = this.currentTime;
            this.currentTime = SystemClock.elapsedRealtime();
            this.elapsed = this.currentTime - this.previousTime;
            long interval = frameInterval;
            // Sleep off the rest of the frame interval to cap the frame rate
            if (this.elapsed < interval) {
                SystemClock.sleep(interval - this.elapsed);
                // Time is read again after the sleep, so the next frame measures from when this
                // frame really began drawing.
                this.currentTime = SystemClock.elapsedRealtime();
                this.elapsed = this.currentTime - this.previousTime;
            }
        }
        // The measured time is replaced here. A running renderer always advances by frameInterval
        // and a paused one by zero, so movement per frame does not depend on how long the frame
        // took.
        if (!this.paused) {
            this.elapsed = (long) frameInterval;
        } else {
            this.elapsed = 0;
        }
        // The clear colour has zero alpha, so cleared areas are transparent.
        GLES20.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
        GLES20.glClear(16640);
        // The items field is read once into a local. ZGDanmakuView.clearDanmakus replaces that
        // field with a new list, and a frame already in progress keeps iterating the list it
        // started with.
        List<DanmakuItem> list = this.items;
        if (!(list == null || list.isEmpty())) {
            for (int i = 0; i < list.size(); i++) {
                DanmakuItem danmakuItem = list.get(i);
                if (danmakuItem != null) {
                    long elapsed = this.elapsed;
                    // The step is fixed the first time it comes out non-zero, then reused, so
                    // later changes to speed or frameInterval do not affect an item already
                    // moving. Example: speed 0.5 and frameInterval 16 give a step of 8 per frame.
                    // On a paused first frame elapsed is 0, the step stays 0 and is computed again
                    // next frame.
                    if (danmakuItem.frameStep == 0.0F) {
                        danmakuItem.frameStep = danmakuItem.speed * elapsed;
                    }
                    // A paused renderer has elapsed 0, so nothing moves.
                    if (elapsed > 0L) {
                        danmakuItem.translateX += danmakuItem.frameStep;
                    }
                    // While hidden, nothing is uploaded or drawn, but the position above has
                    // already advanced.
                    if (!this.hidden) {
                        // Uploading happens at most once per item, because uploaded is set only
                        // after the pixels have been passed to glTexImage2D.
                        if (!danmakuItem.uploaded) {
                            boolean flag = false;
                            // Without a bitmap, flag stays false and the item is skipped below.
                            // The upload is tried again on every frame until a bitmap is present.
                            if (danmakuItem.bitmap != null) {
                                danmakuItem.prepare();
                                String vertexSource = danmakuItem.vertexShader;
                                String fragmentSource = danmakuItem.fragmentShader;
                                // The shader program and its locations are built once and shared by all items
                                if (DanmakuIdPool.program == -1) {
                                    int vertexShader = com.google.android.material.internal.c.compileShader(35633, vertexSource);
                                    int program;
                                    if (vertexShader != 0) {
                                        int fragmentShader = com.google.android.material.internal.c.compileShader(35632, fragmentSource);
                                        if (fragmentShader != 0) {
                                            program = GLES20.glCreateProgram();
                                            if (program != 0) {
                                                GLES20.glAttachShader(program, vertexShader);
                                                GLES20.glAttachShader(program, fragmentShader);
                                                GLES20.glLinkProgram(program);
                                                int[] linkStatus = new int[1];
                                                GLES20.glGetProgramiv(program, 35714, linkStatus, 0);
                                                // Any link status other than 1 logs the info log,
                                                // deletes the program and falls back to 0.
                                                if (linkStatus[0] != 1) {
                                                    Log.e("ZGDanmaku", "ES20_ERRORCould not link program: ");
                                                    Log.e("ZGDanmaku", "ES20_ERROR" + GLES20.glGetProgramInfoLog(program));
                                                    GLES20.glDeleteProgram(program);
                                                    program = 0;
                                                }
                                            }
                                        } else {
                                            program = 0;
                                        }
                                    } else {
                                        program = 0;
                                    }
                                    // A zero from either compileShader call, from glCreateProgram
                                    // or from linking is stored as 0 as well. Only -1 triggers a
                                    // build, so no second build is attempted after that.
                                    DanmakuIdPool.program = program;
                                }
                                danmakuItem.program = DanmakuIdPool.program;
                                // Each location is looked up once and cached in DanmakuIdPool,
                                // with -1 meaning not looked up yet. GL returns -1 for a name the
                                // program lacks, so that name is simply looked up again on the
                                // next upload. The cached values are copied into the item, and
                                // drawing uses the item's copies.
                                if (DanmakuIdPool.positionLocation == -1) {
                                    DanmakuIdPool.positionLocation = GLES20.glGetAttribLocation(DanmakuIdPool.program, "aPosition");
                                }
                                danmakuItem.positionLocation = DanmakuIdPool.positionLocation;
                                if (DanmakuIdPool.texCoordLocation == -1) {
                                    DanmakuIdPool.texCoordLocation = GLES20.glGetAttribLocation(DanmakuIdPool.program, "aTexCoor");
                                }
                                danmakuItem.texCoordLocation = DanmakuIdPool.texCoordLocation;
                                if (DanmakuIdPool.mvpLocation == -1) {
                                    DanmakuIdPool.mvpLocation = GLES20.glGetUniformLocation(DanmakuIdPool.program, "uMVPMatrix");
                                }
                                danmakuItem.mvpLocation = DanmakuIdPool.mvpLocation;
                                if (DanmakuIdPool.offsetXLocation == -1) {
                                    DanmakuIdPool.offsetXLocation = GLES20.glGetUniformLocation(DanmakuIdPool.program, "offsetX");
                                }
                                danmakuItem.offsetXLocation = DanmakuIdPool.offsetXLocation;
                                if (DanmakuIdPool.offsetYLocation == -1) {
                                    DanmakuIdPool.offsetYLocation = GLES20.glGetUniformLocation(DanmakuIdPool.program, "offsetY");
                                }
                                danmakuItem.offsetYLocation = DanmakuIdPool.offsetYLocation;
                                if (DanmakuIdPool.offsetZLocation == -1) {
                                    DanmakuIdPool.offsetZLocation = GLES20.glGetUniformLocation(DanmakuIdPool.program, "offsetZ");
                                }
                                danmakuItem.offsetZLocation = DanmakuIdPool.offsetZLocation;
                                if (DanmakuIdPool.viewWidthLocation == -1) {
                                    DanmakuIdPool.viewWidthLocation = GLES20.glGetUniformLocation(DanmakuIdPool.program, "mViewWidth");
                                }
                                danmakuItem.viewWidthLocation = DanmakuIdPool.viewWidthLocation;
                                if (DanmakuIdPool.viewHeightLocation == -1) {
                                    DanmakuIdPool.viewHeightLocation = GLES20.glGetUniformLocation(DanmakuIdPool.program, "mViewHeight");
                                }
                                danmakuItem.viewHeightLocation = DanmakuIdPool.viewHeightLocation;
                                // Take a free texture id, or generate a batch of four and keep the spare ones
                                int textureId;
                                synchronized (DanmakuIdPool.class) {
                                    if (DanmakuIdPool.freeTextureIds.size() > 0) {
                                        textureId = DanmakuIdPool.freeTextureIds.iterator().next();
                                        DanmakuIdPool.freeTextureIds.remove(textureId);
                                    } else {
                                        int[] textures = new int[4];
                                        GLES20.glGenTextures(4, textures, 0);
                                        // Example: if glGenTextures fills {5, 6, 7, 8}, the item
                                        // takes 5 and 6, 7 and 8 go to the free set, so the next
                                        // three uploads need no GL call. Ids at indexes 1 to 3 are
                                        // kept only when greater than -1.
                                        for (int j = 1; j < 4; j++) {
                                            if (textures[j] > -1) {
                                                DanmakuIdPool.freeTextureIds.add(textures[j]);
                                            }
                                        }
                                        textureId = textures[0];
                                    }
                                }
                                danmakuItem.textureId = textureId;
                                // A negative id skips the upload and leaves flag false. The item
                                // is then skipped this frame, and the next frame takes a new id
                                // for it.
                                if (textureId >= 0 && danmakuItem.bitmap != null) {
                                    GLES20.glBindTexture(3553, textureId);
                                    GLES20.glTexParameterf(3553, 10241, 9728.0F);
                                    GLES20.glTexParameterf(3553, 10240, 9729.0F);
                                    GLES20.glTexParameterf(3553, 10242, 33071.0F);
                                    GLES20.glTexParameterf(3553, 10243, 33071.0F);
                                    // The heap buffer is sized from getByteCount and set to native
                                    // order. copyPixelsToBuffer advances its position, so it is
                                    // rewound to 0 before glTexImage2D reads from it.
                                    ByteBuffer allocate = ByteBuffer.allocate(danmakuItem.bitmap.getByteCount());
                                    allocate.order(ByteOrder.nativeOrder());
                                    danmakuItem.bitmap.copyPixelsToBuffer(allocate);
                                    ((Buffer) allocate).position(0);
                                    GLES20.glTexImage2D(3553, 0, 6408, danmakuItem.bitmap.getWidth(), danmakuItem.bitmap.getHeight(), 0, 6408, 5121, allocate);
                                    // The bitmap is recycled straight after the upload and cannot
                                    // be read again. The uploaded flag set below keeps this block
                                    // from running a second time for the item.
                                    danmakuItem.bitmap.recycle();
                                    flag = true;
                                }
                                if (flag) {
                                    danmakuItem.uploaded = true;
                                }
                            }
                            if (!flag) {
                                continue;
                            }
                        }
                        // Every draw sets the program, uniforms, attribute pointers and texture
                        // again, so each item draws independently of the state the previous item
                        // left behind.
                        if (danmakuItem.textureId >= 0) {
                            GLES20.glUseProgram(danmakuItem.program);
                            GLES20.glUniform1f(danmakuItem.viewWidthLocation, (float) danmakuItem.viewWidth);
                            GLES20.glUniform1f(danmakuItem.viewHeightLocation, (float) danmakuItem.viewHeight);
                            // The shader receives the negated translation, and offsetZ is always
                            // 0.
                            GLES20.glUniform1f(danmakuItem.offsetXLocation, -danmakuItem.translateX);
                            GLES20.glUniform1f(danmakuItem.offsetYLocation, -danmakuItem.translateY);
                            GLES20.glUniform1f(danmakuItem.offsetZLocation, 0.0F);
                            GLES20.glUniformMatrix4fv(danmakuItem.mvpLocation, 1, false, danmakuItem.mvpMatrix, 0);
                            // Each vertex reads three position components and two texture
                            // coordinates from the item's own buffers, and four vertices are
                            // drawn.
                            GLES20.glVertexAttribPointer(danmakuItem.positionLocation, 3, 5126, false, 12, danmakuItem.vertexBuffer);
                            GLES20.glVertexAttribPointer(danmakuItem.texCoordLocation, 2, 5126, false, 8, danmakuItem.texCoordBuffer);
                            GLES20.glEnableVertexAttribArray(danmakuItem.positionLocation);
                            GLES20.glEnableVertexAttribArray(danmakuItem.texCoordLocation);
                            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                            GLES20.glBindTexture(3553, danmakuItem.textureId);
                            GLES20.glDrawArrays(5, 0, 4);
                        }
                    }
                }
            }
        }
    }

    /**
     * Receives the new surface width and height as i and i2.
     */
    @Override
    public void onSurfaceChanged(GL10 gl10, int i, int i2) {
        this.width = i;
        this.height = i2;
        GLES20.glViewport(0, 0, i, i2);
        // Fills the static ProjectionMatrices arrays: an orthographic box from -1 to 1 in x and y
        // with depth 0 to 1, and a camera at z = 1 looking at the origin with y up.
        Matrix.orthoM(ProjectionMatrices.projectionMatrix, 0, -1.0F, 1.0F, -1.0F, 1.0F, 0.0F, 1.0F);
        Matrix.setLookAtM(ProjectionMatrices.viewMatrix, 0, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F);
        this.surfaceReady = true;
        // host must be a DanmakuViewController, or the cast fails. Its controller's draw task is
        // started on a new Thread here, after the surface has a size.
        if (this.host != null) {
            com.galrifen.bpl.danmaku.controller.DanmakuRenderer danmakuController = ((DanmakuViewController) this.host).renderer;

            new Thread(danmakuController.drawThread).start();
        }
        // Resets the frame clock, so the first limited frame measures from this moment rather than
        // from an old or zero time.
        this.currentTime = SystemClock.elapsedRealtime();
        List<DanmakuItem> list = this.items;
        // Existing items get the new view size and are prepared again with it.
        if (list != null && list.size() > 0) {
            for (int i3 = 0; i3 < this.items.size(); i3++) {
                DanmakuItem danmakuItem = this.items.get(i3);
                if (danmakuItem != null) {
                    danmakuItem.viewWidth = i;
                    danmakuItem.viewHeight = i2;
                    danmakuItem.prepare();
                }
            }
        }
    }

    /**
     * Blend settings stay with the GL context, so they are set only when a context is created, not
     * on every frame.
     */
    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig eGLConfig) {
        GLES20.glEnable(3042);
        GLES20.glBlendFunc(770, 771);
    }
}
