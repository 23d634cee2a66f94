/*
 * Shows danmaku in a GLTextureView that is set up like ZGDanmakuView, except that it is
 * non-opaque, has frame limiting turned on and sets a static frame interval of 6. The constructor
 * builds the view-package DanmakuRenderer, gives it the display density and hands it to a new
 * DanmakuController. The setters either write into that controller's drawThread or call the
 * controller, casting controller to DanmakuController each time.
 */
package com.galrifen.bpl.danmaku.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import com.galrifen.bpl.danmaku.controller.DanmakuController;
import com.galrifen.bpl.danmaku.controller.DanmakuListener;
import com.galrifen.bpl.danmaku.model.DanmakuContextHolder;

public class ZGDanmakuTextureView extends GLTextureView {
    public Context context;
    public RenderTarget renderer;
    public com.galrifen.bpl.danmaku.controller.DanmakuControl controller;

    public ZGDanmakuTextureView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        DanmakuContextHolder.appContext = context.getApplicationContext();
        setEGLContextClientVersion(2);
        setEGLConfigChooser(new GLTextureView.ComponentSizeChooser(8, 8, 8, 8, 16, 0));
        com.galrifen.bpl.danmaku.view.DanmakuRenderer danmakuRenderer = new com.galrifen.bpl.danmaku.view.DanmakuRenderer();
        this.renderer = danmakuRenderer;
        setRenderer(danmakuRenderer);
        DisplayMetrics displayMetrics = this.context.getResources().getDisplayMetrics();
        float f = displayMetrics.density;
        DanmakuRenderState renderState = (DanmakuRenderState) this.renderer;
        renderState.density = f;
        renderState.frameLimited = true;
        // frameInterval is static, so setting 6 here also changes the frame cap and the per-frame
        // step for every other renderer in the process, including ZGDanmakuView's. frameLimited
        // above is what makes onDrawFrame sleep at all.
        DanmakuRenderState.frameInterval = 6;
        setOpaque(false);
        setRenderMode(0);
        this.controller = new DanmakuController(context, this.renderer);
    }

    public void setLines(int i) {
        ((DanmakuController) this.controller).drawThread.lines = i;
    }

    public void setSpeed(float f) {
        DanmakuController danmakuController = (DanmakuController) this.controller;
        com.google.android.material.internal.c.dpToPx(danmakuController.context, f);
    }

    public void setLineHeight(float f) {
        ((DanmakuController) this.controller).setLineHeight(f);
    }

    public void setLeading(float f) {
        DanmakuController danmakuController = (DanmakuController) this.controller;
        // The dpToPx result becomes the draw task's leading.
        int m = com.google.android.material.internal.c.dpToPx(danmakuController.context, f);
        danmakuController.drawThread.leading = m;
    }

    public void setDanmakuCountListener(final DanmakuListener listener) {
        ((DanmakuController) this.controller).drawThread.countListener = listener;
    }
}
