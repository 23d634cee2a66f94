/*
 * Runs onReceiveCallback for audio-becoming-noisy and headset-plug broadcasts and ignores other
 * actions; the callback gets no intent details, so plugging in and unplugging both trigger it.
 */
package com.galrifen.pl.ui.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioManager

class HeadSetPlugReceiver(
    val context: Context,
    val onReceiveCallback: () -> Unit
) :
    BroadcastReceiver() {
    var registered: Boolean = false

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == AudioManager.ACTION_AUDIO_BECOMING_NOISY
            || intent.action == Intent.ACTION_HEADSET_PLUG
        ) {
            onReceiveCallback()
        }
    }
}
