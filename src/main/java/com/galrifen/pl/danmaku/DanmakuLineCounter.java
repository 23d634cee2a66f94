/*
 * Sets how many danmaku lines the view shows by measuring one line of sample text at size 18 and
 * dividing the render state's height by that line height, capped at ten lines.
 */
package com.galrifen.pl.danmaku;

import android.content.Context;

import com.galrifen.bpl.danmaku.model.TextMeasurer;
import com.galrifen.bpl.danmaku.view.DanmakuRenderState;
import com.galrifen.bpl.danmaku.view.RenderTarget;
import com.galrifen.bpl.danmaku.view.ZGDanmakuView;

public class DanmakuLineCounter implements Runnable {

    public final DanmakuInputPanel panel;

    public DanmakuLineCounter(DanmakuInputPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        ZGDanmakuView danmakuView = panel.danmakuView;
        RenderTarget renderer = danmakuView.renderer;
        Context context = danmakuView.context;
        DanmakuRenderState renderState = (DanmakuRenderState) renderer;
        // measure the height of one line of text to know how many lines fit into the view
        TextMeasurer measurer = new TextMeasurer(0L, "Measure Text Height!");
        measurer.setTextSize(18.0F);
        int viewHeight = renderState.height;
        int textHeight = measurer.getTextHeight();
        // A height of 600 with a line height of 50 gives 12, which is capped to 10; integer
        // division drops any partial line.
        int maxDanmakuLines = viewHeight / (com.google.android.material.internal.c.dpToPx(context, 0.0F) + textHeight);
        panel.danmakuView.setLines(Math.min(10, maxDanmakuLines));
    }
}
