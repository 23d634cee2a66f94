package com.galrifen.base.utils

import android.content.Context
import android.media.audiofx.Equalizer

/** Sets bands 0 to 4 to the custom levels the equalizer screen saved ("slide1".."slide5" in the "equalizer" prefs; 0 when unset). */
fun Equalizer.applyCustomEqualizer(context: Context) {
    val prefs = context.getSharedPreferences("equalizer", Context.MODE_PRIVATE)
    for (band in 0 until minOf(numberOfBands.toInt(), 5)) {
        setBandLevel(band.toShort(), prefs.getInt("slide${band + 1}", 0).toShort())
    }
}
