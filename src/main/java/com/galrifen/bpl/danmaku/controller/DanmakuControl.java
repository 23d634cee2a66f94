/*
 * Empty interface that DanmakuRenderer implements; it declares no methods.
 */
package com.galrifen.bpl.danmaku.controller;

public interface DanmakuControl {
}
