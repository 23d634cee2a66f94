/*
 * Empty marker type; DanmakuModel casts its DanmakuPlayer host to DanmakuController.
 */
package com.galrifen.pl.danmaku;

public interface DanmakuPlayer {
}
