package com.galrifen.pl.ui

/** Attaches the equalizer's preset reverb, an auxiliary effect, to the wrapper's player at full send level. */
class VolumeStepListener(private val wrapper: LocalMediaPlayerWrapper) : (Int) -> Unit {
    override fun invoke(reverbId: Int) {
        wrapper.playerManager?.setAudioVolume(reverbId, 1.0f)
    }
}
