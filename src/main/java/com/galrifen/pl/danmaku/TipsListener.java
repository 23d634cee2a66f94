package com.galrifen.pl.danmaku;

import com.galrifen.bpl.danmaku.controller.DanmakuListener;

/**
 * The input panel's danmaku count listener. The draw task reaches the panel's controller through
 * presenter to post the danmaku tips.
 */
public class TipsListener implements DanmakuListener {
    public final DanmakuInputPanel presenter;

    public TipsListener(DanmakuInputPanel presenter) {
        this.presenter = presenter;
    }
}
