/*
 * Reacts to a single navigation event. If the destination is a fragment destination for the main
 * fragment, it starts single-track playback of the given audio and then navigates safely to the
 * converter screen, passing the source label as the screen's arguments.
 */
package com.galrifen.player.music

import android.app.Activity
import android.os.Bundle
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.fragment.FragmentNavigator
import com.veltetor.videoplaymd.R
import com.galrifen.player.common.init.CommonUtils
import com.galrifen.player.music.data.entity.UIAudioInfo
import com.galrifen.player.music.ui.fragment.Mp3ConvertFragment
import com.galrifen.player.ui.fragment.MainFragment
import com.galrifen.player.utils.ext.navigateSafe

/**
 * Once the main screen is reached, plays the audio and opens the MP3 converter,
 * then removes itself after the first destination change.
 */
class OpenInMusicDestinationListener(
    private val activity: Activity,
    private val audioInfo: UIAudioInfo,
    private val navController: NavController,
    private val from: String
) : NavController.OnDestinationChangedListener {

    override fun onDestinationChanged(
        controller: NavController,
        destination: NavDestination,
        arguments: Bundle?
    ) {
        // The check compares class names because a fragment destination only records the
        // fragment's class name. Any other kind of destination skips the playback and navigation.
        if (destination is FragmentNavigator.Destination
            && destination.className == MainFragment::class.java.name
        ) {
            CommonUtils.playSingleAudio(activity, audioInfo)
            navController.navigateSafe(
                R.id.action_mp3_convert,
                args = Mp3ConvertFragment.createArguments(from)
            )

        }
        // This runs on every call, matched or not. If the first change goes to some other screen,
        // the listener is dropped and the converter never opens.
        controller.removeOnDestinationChangedListener(this)
    }
}
