package com.galrifen.pl.ui

import com.galrifen.bs.CommonEnv
import com.galrifen.pl.base.publish.PublishService
import com.galrifen.pl.ui.mvp.PlayerPresenter
import com.galrifen.pl.ui.ui.VideoPlayerService

class PlaybackPublishCallback : PublishService {

    /**
     * Each getCurrent() call may return null, and then that step is skipped. The screen is locked
     * before the service stops, and background resources are released last.
     */
    override fun onStartMusicPlayer() {
        com.didiglobal.booster.instrument.c.w0(PlaybackPublishCallback::class.java.simpleName, "onStartMusicPlayer")
        PlayerPresenter.getCurrent()?.setScreenLocked(true)
        VideoPlayerService.stop(CommonEnv.getContext())
        PlayerPresenter.getCurrent()?.releaseBackgroundResources()
    }

    override fun onClickAudioNotification() {
        com.didiglobal.booster.instrument.c.w0(PlaybackPublishCallback::class.java.simpleName, "onClickAudioNotification")
        PlayerPresenter.getCurrent()?.setScreenLocked(true)
    }
}
