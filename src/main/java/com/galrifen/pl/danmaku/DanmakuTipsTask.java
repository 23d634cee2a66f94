/*
 * When run, casts the controller's callback to MediaPlayerManager and asks that manager's
 * params.callBack host to show danmaku tips. It does nothing when the callback or that host is
 * null.
 */
package com.galrifen.pl.danmaku;

import com.galrifen.bpl.utils.MediaLog;
import com.galrifen.pl.host.PlayerHost;
import com.galrifen.pl.publish.MediaPlayerManager;

public class DanmakuTipsTask implements Runnable {
    public final DanmakuController owner;

    public DanmakuTipsTask(DanmakuController controller) {
        this.owner = controller;
    }

    @Override
    public void run() {
        PlayerCallback callback = owner.callback;
        if (callback != null) {
            MediaPlayerManager manager = (MediaPlayerManager) callback;
            MediaLog.info("QT_MediaPlayerManager", "onShowDanmakuTips");
            PlayerHost host = manager.params.callBack;
            if (host != null) {
                host.showDanmakuTips();
            }
        }
    }
}
