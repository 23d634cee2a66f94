/*
 * Moves to the downloads screen through navigateSafe with the action_downloads_no_anim action,
 * building its arguments from the given data source string.
 */
package com.galrifen.player.utils.ext

import androidx.navigation.NavController
import com.veltetor.videoplaymd.R
import com.galrifen.player.ui.activities.MainActivity
import com.galrifen.player.ui.fragment.DownloadsFragment

fun showDownloads(
    it: NavController,
    activity: MainActivity,
    dataSource: String
) {
    it.navigateSafe(R.id.action_downloads_no_anim, DownloadsFragment.createArguments(dataSource), null, null, 0L)
}
