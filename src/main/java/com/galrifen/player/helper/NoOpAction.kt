package com.galrifen.player.helper

/** 空回调，避免创建匿名对象 */
internal val NoOpAction: () -> Unit = {}
