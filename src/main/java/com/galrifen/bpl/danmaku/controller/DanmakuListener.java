/*
 * Empty interface; DanmakuDrawTask holds one and casts it to TipsListener.
 */
package com.galrifen.bpl.danmaku.controller;

public interface DanmakuListener {
}
