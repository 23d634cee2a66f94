/*
 * Handles publish-service events against whichever PlayerPresenter is current: starting the music
 * player locks the screen, stops VideoPlayerService and releases background resources, while a
 * notification click only locks the screen; with no current presenter only the logging and the
 * service stop run.
 */
package com.galrifen.pl.ui

import com.galrifen.bs.CommonEnv
import com.galrifen.pl.base.publish.PublishService
import com.galrifen.pl.ui.mvp.PlayerPresenter
import com.galrifen.pl.ui.ui.VideoPlayerService

class PlaybackPublishCallback : PublishService {

    override fun onStartMusicPlayer() {
        com.didiglobal.booster.instrument.c.logDebug(PlaybackPublishCallback::class.java.simpleName, "onStartMusicPlayer")
        PlayerPresenter.current?.setScreenLocked(true)
        VideoPlayerService.stop(CommonEnv.getContext())
        PlayerPresenter.current?.releaseBackgroundResources()
    }

    override fun onNotifyClick() {
        com.didiglobal.booster.instrument.c.logDebug(PlaybackPublishCallback::class.java.simpleName, "onClickAudioNotification")
        PlayerPresenter.current?.setScreenLocked(true)
    }
}
