package com.galrifen.pl.base.equalizer.mvp

import com.galrifen.pl.base.equalizer.EqualizerStyleAdapter

/** The screen that shows the audio effects; EqualizerPresenter tells it each effect it has set up. */
interface EqualizerView {
    fun onEqualizerSetup(equalizerStyles: MutableList<EqualizerStyleAdapter.StyleItem>, currentStyle: Int)

    fun onBassSetUp()

    fun onVirtualizerSetUp()

    fun onPresetReverbSetUp(currentPreset: Int)

    fun onHidePresetReverb()
}
