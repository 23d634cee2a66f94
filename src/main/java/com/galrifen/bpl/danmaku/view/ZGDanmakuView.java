/*
 * Shows danmaku in a GLSurfaceView. The constructor pairs the view-package DanmakuRenderer, which
 * draws, with the controller-package DanmakuRenderer, which drives it. The public methods forward
 * settings to that controller or write straight into its drawThread. start sets the shared
 * DanmakuClock before resuming. clearDanmakus marks the draw task stopped, empties its slots and
 * the renderer's items, and requests one redraw.
 */
package com.galrifen.bpl.danmaku.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import com.galrifen.bpl.danmaku.controller.DanmakuRenderer;
import com.galrifen.bpl.danmaku.controller.DanmakuDrawTask;
import com.galrifen.bpl.danmaku.controller.DanmakuListener;
import com.galrifen.bpl.danmaku.model.DanmakuContextHolder;
import com.galrifen.bpl.danmaku.utils.DanmakuClock;
import com.galrifen.bpl.danmaku.utils.DanmakuMonitor;

import java.util.ArrayList;

public class ZGDanmakuView extends GLSurfaceView {
    public Context context;
    public RenderTarget renderer;
    public com.galrifen.bpl.danmaku.controller.DanmakuControl controller;

    public ZGDanmakuView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        DanmakuContextHolder.appContext = context.getApplicationContext();
        // GLSurfaceView requires the client version and config chooser before setRenderer, and
        // setRenderMode after it. The chooser asks for 8-bit red, green, blue and alpha, a 16-bit
        // depth buffer and no stencil.
        setEGLContextClientVersion(2);
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        com.galrifen.bpl.danmaku.view.DanmakuRenderer danmakuRenderer = new com.galrifen.bpl.danmaku.view.DanmakuRenderer();
        this.renderer = danmakuRenderer;
        setRenderer(danmakuRenderer);
        DisplayMetrics metrics = this.context.getResources().getDisplayMetrics();
        RenderTarget renderState = this.renderer;
        ((DanmakuRenderState) renderState).density = metrics.density;
        getHolder().setFormat(-3);
        setZOrderMediaOverlay(true);
        setRenderMode(0);
        // Unlike the texture view, this constructor leaves frameLimited false and frameInterval
        // unchanged. The static app context holder keeps whichever view was constructed last.
        this.controller = new DanmakuRenderer(context, this.renderer);
    }

    public boolean isRunning() {
        return ((DanmakuRenderer) this.controller).isRunning();
    }

    /** Moves the danmaku clock to the playback position and wakes a paused draw loop. */
    public void start(long position) {
        DanmakuClock.getInstance().reset(position);
        ((DanmakuRenderer) this.controller).resume();
    }

    public boolean isPaused() {
        DanmakuDrawTask renderTask = ((DanmakuRenderer) this.controller).drawThread;
        synchronized (renderTask.paused) {
            return renderTask.paused.get();
        }
    }

    public void clearDanmakus() {
        DanmakuRenderer danmakuController = (DanmakuRenderer) this.controller;
        RenderTarget renderState = this.renderer;

        danmakuController.resume();
        DanmakuDrawTask renderTask = danmakuController.drawThread;
        renderTask.stopped = true;
        synchronized (renderTask) {
            renderTask.slots.clear();
        }
        DanmakuMonitor danmakuPool = renderTask.pool;
        synchronized (danmakuPool) {
            // notifyAll wakes any thread waiting on the pool's monitor, so it can see stopped and
            // the emptied slots.
            danmakuPool.notifyAll();
        }
        danmakuController.pool.reset();
        setRenderMode(RENDERMODE_WHEN_DIRTY);

        DanmakuRenderState state = (DanmakuRenderState) renderState;
        // The field gets a new empty list rather than having the old one cleared, so the requested
        // render clears the surface without drawing any item.
        state.items = new ArrayList<>();
        requestRender();
    }

    public void setTimeOffset(long offset) {
        DanmakuClock clock = DanmakuClock.getInstance();
        synchronized (clock) {
            clock.offset = offset;
        }
    }

    public void setLines(int i) {
        ((DanmakuRenderer) this.controller).drawThread.slotCount = i;
    }

    @Deprecated
    public void setSpeed(float f) {
        DanmakuRenderer danmakuController = (DanmakuRenderer) this.controller;
        com.google.android.material.internal.c.dpToPx(danmakuController.context, f);
    }

    public void setLineHeight(float f) {
        ((DanmakuRenderer) this.controller).setTextHeight(f);
    }

    public void setLeading(float f) {
        DanmakuRenderer danmakuController = (DanmakuRenderer) this.controller;
        int m = com.google.android.material.internal.c.dpToPx(danmakuController.context, f);
        danmakuController.drawThread.lineGap = m;
    }

    public void setDanmakuCountListener(DanmakuListener listener) {
        ((DanmakuRenderer) this.controller).drawThread.tipsListener = listener;
    }
}
