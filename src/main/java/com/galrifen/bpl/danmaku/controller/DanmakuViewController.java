/*
 * Wraps a single DanmakuRenderer, fixed at construction, behind the RendererHost interface.
 */
package com.galrifen.bpl.danmaku.controller;

import com.galrifen.bpl.danmaku.view.RendererHost;

public class DanmakuViewController implements RendererHost {
    public final DanmakuRenderer renderer;

    public DanmakuViewController(DanmakuRenderer renderer) {
        this.renderer = renderer;
    }
}
