package com.galrifen.pl.base.equalizer.mvp

interface EqualizerPresenterApi {
    /** Creates (or with [recreate], creates anew) the audio effects and applies the saved settings. */
    fun setup(recreate: Boolean)
}
