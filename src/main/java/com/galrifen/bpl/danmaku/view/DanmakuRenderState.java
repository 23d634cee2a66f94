/*
 * Holds the plain fields that the GL renderer reads and the views write: surface size, frame
 * timing, state flags, display density and the item list, which starts empty.
 */
package com.galrifen.bpl.danmaku.view;

import com.galrifen.bpl.danmaku.model.DanmakuItem;

import java.util.ArrayList;
import java.util.List;

public abstract class DanmakuRenderState implements RenderTarget {
    public static int frameInterval = 16;
    public RendererHost host;
    public int width;
    public int height;
    public long currentTime;
    public long previousTime;
    public long elapsed;
    public boolean hidden;
    public boolean surfaceReady;
    public boolean paused;
    public boolean frameLimited;
    public float density = 1.0F;
    public List<DanmakuItem> items;

    public DanmakuRenderState() {
        this.items = new ArrayList<>();
    }
}
