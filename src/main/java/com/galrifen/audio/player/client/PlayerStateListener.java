/*
 * Callback interface that reports a player state code together with the affected audio bean.
 */
package com.galrifen.audio.player.client;

import com.galrifen.au.player.entity.AudioInfoBean;

public interface PlayerStateListener {
    /**
     * 播放状态变化回调
     */
    void onPlayerStateChanged(int state, AudioInfoBean bean);
}
