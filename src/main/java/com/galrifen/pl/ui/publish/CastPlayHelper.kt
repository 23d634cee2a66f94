/*
 * Starts playback of a play list on a cast device and opens the cast device picker. playOnCast
 * drops YouTube entries and builds PlayerUiParams from what remains. It copies the resulting
 * switch list into the shared PublishConfig list. It then prepares the singleton
 * CastPlayerPresenter (model, context, cast controller, listeners) and hands it the params and the
 * current video. showCastDeviceList either shows the device list fragment or, when casting is not
 * enabled, a dialog leading to a help fragment, sending a cast_action event for the click and help
 * paths.
 */
package com.galrifen.pl.ui.publish

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentManager
import com.veltetor.videoplaymd.R
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.pl.ui.PlayerUIEntity
import com.galrifen.pl.ui.mvp.CastPlayerPresenter
import com.galrifen.pl.ui.mvp.PlayerModel
import com.galrifen.pl.ui.ui.dialog.CastControllerDialog
import com.galrifen.pl.ui.ui.fragment.CastDeviceHelpFragment
import com.galrifen.pl.ui.ui.fragment.CastDeviceListFragment
import com.galrifen.pl.ui.utils.CastPluginLoader

class CastPlayHelper {

    /**
     * One lazily created instance, built under a lock on first access; getInstance and the
     * instanceOf getter both return that same object for Java callers.
     */
    companion object {
        @JvmStatic
        fun getInstance(): CastPlayHelper = instance

        @get:JvmName("instanceOf")
        val instance: CastPlayHelper by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { CastPlayHelper() }
    }

    var castControllerDialog: CastControllerDialog? = null

    fun playOnCast(
        context: Context,
        playerVideoInfoList: List<PlayerUIEntity> ,
        index: Int,
        from: String
    ) {
        // YouTube entries (not castable) are left out; the index is shifted by those skipped before it
        val newPlayList = ArrayList<PlayerUIEntity>()
        // Example: entries [V0, Y1, V2, Y3, V4] with index 4 give audioNum 2 and newPlayList [V0,
        // V2, V4], so the new index 2 still selects V4.
        var audioNum = 0
        playerVideoInfoList.forEachIndexed { ia, video ->
            if (video.isYoutube()) {
                // Only YouTube entries before index shift it. If index points at a YouTube entry
                // itself, the shifted index lands on the next other entry.
                if (ia < index) {
                    audioNum += 1
                }
            } else {
                newPlayList.add(video)
            }
        }
        val builder = PlayerUiParams.Builder()
        builder.videoInfos = newPlayList.map { it.videoInfo }
        builder.videoListIndex = index - audioNum
        builder.from = from
        val params = PlayerUiParams(builder)

        // Non-null because videoInfos was just set to a list, though that list may be empty.
        val switchList = params.switchList!!
        val playListManager = PublishConfig.getInstance()
        // Clears before adding so the shared publish list holds exactly the cast play list rather
        // than appending to an earlier one.
        playListManager.publishVideoInfos.clear()
        playListManager.publishVideoInfos.addAll(switchList)
        params.from = from

        val presenter = CastPlayerPresenter.getInstance()
        // The model is created once and kept on the singleton presenter, so later calls reuse it
        // and only replace its params.
        if (presenter.playerModel == null) {
            presenter.playerModel = PlayerModel(presenter, true)
        }
        presenter.context = context
        presenter.castPlayer = CastPluginLoader.getCastDeviceController(context)
        presenter.castPlayer!!.addOnCastPlayDestroyListener(presenter.destroyListener)
        presenter.castPlayer!!.addOnCastPlayerStatusListener(presenter.statusListener)
        // Any nonzero playback state, with a null controller counting as 0, triggers
        // performDestroy("switch") before the new params are set, so the teardown runs ahead of
        // loading the new list.
        if ((presenter.castPlayer?.currentPlaybackState ?: 0) != 0) {
            presenter.performDestroy("switch")
        }
        // Params must be set first, because getCurrentVideo reads the video chosen by these
        // params.
        presenter.playerModel!!.setPlayParams(params)
        presenter.preparePlayerInfo(context, null, presenter.playerModel!!.getCurrentVideo())
    }

    fun showCastDeviceList(
        context: Context,
        playerVideoInfoList: List<PlayerUIEntity> = ArrayList(),
        index: Int = 0,
        from: String
    ) {
        val activity = com.didiglobal.booster.instrument.sharedpreferences.io.b.getAppCompatActivity(context) ?: return
        // This flag alone chooses between the device list and the help dialog.
        val flag = CastPluginLoader.getCastDeviceController(context).isCastEnable
        com.didiglobal.booster.instrument.c.logDebug("CAST_PLUGIN", "showCastDeviceListFragment isCastEnable = $flag")
        if (flag) {
            val fragmentManager: FragmentManager = activity.supportFragmentManager
            PublishHostLocator.getHostBuilder("cast_action")
                .put("from", from)
                .put("act", "click")
                .send()
            val args = Bundle().apply {
                putString("FROM", from)
            }
            CastDeviceListFragment().apply {
                arguments = args
                // The list and index are passed on as given, without the YouTube filtering done in
                // playOnCast.
                setData(playerVideoInfoList, index)
            }.show(fragmentManager, "CastDeviceListFragment")
        } else {
            AlertDialog.Builder(context)
                .setMessage(R.string.a1y)
                .setPositiveButton(R.string.pr, null)
                .setNegativeButton(R.string.a1s) { _, _ ->
                    PublishHostLocator.getHostBuilder("cast_action")
                        .put("from", from)
                        .put("act", "help")
                        .send()

                    val helpFragment: CastDeviceHelpFragment =
                        CastDeviceHelpFragment.newInstance(from)
                    helpFragment.show(activity.supportFragmentManager, "CastDeviceHelpFragment")
                }
                .show()
        }
    }
}
