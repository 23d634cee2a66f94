/*
 * Empty marker type implemented by DanmakuController, which declares onSeek itself.
 */
package com.galrifen.pl.danmaku;

public interface SeekAware {
}
