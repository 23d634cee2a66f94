/*
 * Sets up danmaku drawing by passing the shader strings obtained for vertex.sh and frag.sh, plus a
 * new item pool, to a DanmakuDrawTask, then sizing that task's rows. Row pitch comes from
 * setTextSize, which sets lineGap, and from setTextHeight, which sets lineHeight from a measured
 * sample. resume restarts a paused task by clearing its paused flag and notifying under that
 * flag's lock.
 */
package com.galrifen.bpl.danmaku.controller;

import android.content.Context;
import android.os.SystemClock;

import com.google.android.material.internal.c;
import com.galrifen.bpl.danmaku.model.TextMeasurer;
import com.galrifen.bpl.danmaku.utils.DanmakuMonitor;
import com.galrifen.bpl.danmaku.view.DanmakuRenderState;
import com.galrifen.bpl.danmaku.view.RenderTarget;

public class DanmakuRenderer implements DanmakuControl {
    public RenderTarget view;
    public Context context;
    public String vertexShader;
    public String fragmentShader;
    public DanmakuMonitor pool;
    public DanmakuDrawTask drawThread;

    public DanmakuRenderer(Context context, RenderTarget renderView) {
        this.view = renderView;
        this.context = context;
        vertexShader = c.readAssetText("vertex.sh", this.context.getResources());
        fragmentShader = c.readAssetText("frag.sh", this.context.getResources());
        pool = new DanmakuMonitor();
        // The task must exist before the setters below, because they write its fields.
        drawThread = new DanmakuDrawTask(pool, view, vertexShader, fragmentShader);
        setLegacyTextSize(50);
        setTextSize(0);
        setTextHeight(20.0f);

    }

    public boolean isRunning() {
        return !drawThread.stopped;
    }

    public void resume() {
        // Only acts while the loop is running; the render state's time is refreshed before the
        // draw loop wakes.
        if (isRunning()) {
            DanmakuRenderState state = (DanmakuRenderState) view;
            state.currentTime = SystemClock.elapsedRealtime();
            state.paused = false;
            synchronized (drawThread.paused) {
                drawThread.paused.set(false);
                drawThread.paused.notifyAll();
            }

        }
    }

    public void setTextSize(float textSize) {
        int dp = c.dpToPx(context, textSize);
        drawThread.lineGap = dp;
    }


    public void setTextHeight(float textHeight) {
        TextMeasurer textMeasurer = new TextMeasurer(0L, "Measure Text Height!");
        textMeasurer.setTextSize(textHeight);
        // The measured pixel height of the sample string becomes the row height used for
        // placement.
        drawThread.lineHeight = textMeasurer.getHeight();
    }

    @Deprecated
    public void setLegacyTextSize(float textSize) {
        int dp = c.dpToPx(context, textSize);
    }
}
