/*
 * Empty marker type; DanmakuTipsTask casts a PlayerCallback to MediaPlayerManager to use it.
 */
package com.galrifen.pl.danmaku;

public interface PlayerCallback {
}
