/*
 * Builds a bottom action sheet for one song in an audio list and runs the chosen action when a row
 * is tapped. Each row is a BottomListDialog.Item kept in its own local value. The click handler
 * matches the tapped row's key against these values to pick a branch. The handler also closes over
 * the selected song, its position and a mutable favorite flag, so the flag can change while the
 * sheet stays open. Because dismissOnClick is false, each branch closes the sheet itself, except
 * the favorite branch outside the collection list and a tap on a disabled transfer row.
 */
package com.galrifen.player.music.ui.fragment

import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.didiglobal.booster.instrument.c
import com.veltetor.videoplaymd.R
import com.galrifen.au.player.ui.dialog.BottomListDialog
import com.galrifen.au.player.ui.dialog.RingtoneDialogDelegate
import com.galrifen.bs.CommonEnv
import com.galrifen.base.utils.BaseUtils
import com.galrifen.feature.xscoped.fas.FileCompatAPI
import com.galrifen.feature.xscoped.fas.api.FasApi
import com.galrifen.feature.xscoped.fas.api.FileAPI
import com.galrifen.feature.xscoped.fas.api.SAFFileAPI
import com.galrifen.feature.xscoped.publish.PublishType
import com.galrifen.pl.base.utils.AudioPreferences
import com.galrifen.pl.base.utils.FileUtils
import com.galrifen.pl.base.utils.ShareUtils
import com.galrifen.pl.base.utils.ToastUtils
import com.galrifen.player.ShareLinkProvider
import com.galrifen.player.common.init.CommonUtils
import com.galrifen.player.music.data.UIAudioRepository
import com.galrifen.player.music.data.entity.UIPlaylist
import com.galrifen.player.music.ui.dialog.AudioInfoDialog
import com.galrifen.player.music.ui.dialog.FileRenameDialog
import com.galrifen.player.ui.dialog.NormalTipDialog
import com.galrifen.player.utils.EventTracker
import com.galrifen.player.utils.MediaFileDeleteHelper
import java.io.File
import kotlinx.coroutines.launch

/**
 * Builds and shows the action sheet for the song at position. position must index
 * helper.adapter.data, and that entry's audioInfo and path must be non-null, or the !! below
 * throws before anything is shown.
 */
suspend fun onShowOperationDialog(helper: AudioListHelper, isCollected: Boolean, position: Int) {
    // Rows appear in the order of the add calls below, so reordering those calls reorders the
    // sheet.
    val data = ArrayList<BottomListDialog.Item>()
    // A var because the click handler captures it and flips it on every favorite tap, so the same
    // open sheet alternates branches. For example, opened with isCollected false, the first tap
    // adds the song and sets true, and a second tap removes it and sets false.
    var hasFavorite = isCollected

    // 添加菜单按钮
    val playNowItem = BottomListDialog.Item(
        R.drawable.us,
        helper.fragment.requireContext().getString(
            R.string.qv
        )
    )
    val playNextItem = BottomListDialog.Item(
        R.drawable.ur,
        helper.fragment.requireContext().getString(
            R.string.qu
        )
    )
    val addToPlaylist = BottomListDialog.Item(
        R.drawable.sc,
        helper.fragment.requireContext().getString(
            R.string.ad
        )
    )
    val removeFromPlaylist = BottomListDialog.Item(
        R.drawable.v1,
        helper.fragment.requireContext().getString(
            R.string.vy
        )
    )
    // The icon and text follow the starting state only; the favorite branch later overwrites
    // iconRes and content on this same Item object.
    val favoriteIcon = if (hasFavorite) R.drawable.vw else R.drawable.tu
    val favoriteTextRes = if (hasFavorite) R.string.ek else R.string.f6
    val favorite = BottomListDialog.Item(favoriteIcon, helper.fragment.requireContext().getString(favoriteTextRes))
    val deleteTips = BottomListDialog.Item(R.drawable.si, helper.fragment.requireContext().getString(R.string.g_))
    // The badge shows while the "has_click_transfer" preference reads false, which is also the
    // default when the preference is unset.
    val transferItemKey = BottomListDialog.Item(
        R.drawable.a09,
        helper.fragment.requireContext().getString(R.string.aeb),
        showBadge = !AudioPreferences.getBoolean("has_click_transfer", false)
    )
    // The text comes from the CommonEnv context rather than the fragment's context.
    val notDisplayText = CommonEnv.getContext().getString(R.string.a_5)
    val notDisplay = BottomListDialog.Item(
        R.drawable.a3f,
        notDisplayText,
        showBadge = !AudioPreferences.getBoolean("has_click_not_display", false)
    )
    val renameItem = BottomListDialog.Item(
        R.drawable.v2,
        helper.fragment.requireContext().getString(
            R.string.w0
        )
    )
    val fileInfoItem = BottomListDialog.Item(
        R.drawable.sj,
        helper.fragment.requireContext().getString(
            R.string.jo
        )
    )
    val ringtoneItem = BottomListDialog.Item(
        R.drawable.v9,
        helper.fragment.requireContext().getString(
            R.string.xd
        )
    )
    val shareItem = BottomListDialog.Item(
        R.drawable.a2r,
        helper.fragment.requireContext().getString(
            R.string.xy
        )
    )

    // SAF 文件不支持
    val path = helper.adapter.data[position].audioInfo!!.path!!
    // A document URI path cannot be transferred, so the row is disabled and its badge cleared. The
    // transfer branch checks enabled, so a tap on the row then does nothing.
    if (BaseUtils.isDocumentUri(path)) {
        transferItemKey.enabled = false
        transferItemKey.showBadge = false
    }
    // This gives 10 rows, or 11 when the remove row is added.
    data.add(playNowItem)
    data.add(playNextItem)
    data.add(ringtoneItem)
    data.add(addToPlaylist)
    data.add(transferItemKey)
    // A null result means the current list is not a cached playlist, and the remove row is left
    // out.
    val findPlaylist =
        UIAudioRepository.instance.findCachePlaylistById(helper.playlistId)
    // Remove is offered only for a cached playlist that is neither the collection list nor the
    // all-songs list. For example, a cached list with id "all_playlist_id" still gets no remove
    // row.
    if (findPlaylist != null &&
        helper.playlistId != "collection_audio_palylist_id" &&
        helper.playlistId != "all_playlist_id"
    ) {
        data.add(removeFromPlaylist)
    }
    data.add(renameItem)
    data.add(favorite)
    data.add(deleteTips)
    data.add(fileInfoItem)
    data.add(shareItem)

    // A snapshot taken when the sheet is built. Most branches use it, but play now, play next and
    // favorite read the adapter at position again when tapped.
    val selectAudioItem = helper.adapter.data[position]
    val builder = BottomListDialog.Builder(helper.fragment.requireContext())
        .apply {
            expandable = true
            // A count smaller than the 10 or 11 rows added, so the list does not show every row at
            // once.
            maxVisibleCount = 6.8f
            setItems(data)
            // The sheet stays open after a tap unless the branch dismisses it. The favorite branch
            // relies on this to redraw its row in place.
            dismissOnClick = false
            // itemIndex is the tapped row's position in data; only the favorite branch uses it.
            setOnItemClick { dialog, itemIndex, item ->
                when (item.key) {
                    playNowItem.key -> {
                        // 埋点
                        EventTracker.getInstance().logEventPairs(
                            "song_list_action", "act",
                            "play_now", "page", helper.analyticsFrom
                        )
                        // If the fragment is detached, activity is null and nothing starts, but
                        // the sheet is still dismissed. The whole adapter list and position are
                        // passed so playback starts at this song within the list.
                        helper.fragment.activity?.let { activity ->
                            val adapter = helper.adapter
                            CommonUtils.startMusicPlayer(
                                activity, adapter.getData(), position,
                                helper.playlistId, helper.isPlayable
                            )
                        }
                        dialog.dismiss()
                    }
                    playNextItem.key -> {
                        // 埋点
                        EventTracker.getInstance().logEventPairs(
                            "song_list_action", "act", "play_next",
                            "page", helper.analyticsFrom
                        )
                        // If the selected song is already playing, only a toast is shown and
                        // nothing is queued; otherwise a toast is shown and the song is passed to
                        // openAudioPlayer with true.
                        if (CommonUtils.isUiAudioPlaying(selectAudioItem)) {
                            ToastUtils.showResToast(R.string.a07)
                        } else {
                            ToastUtils.showResToast(R.string.a0c)
                            val adapter = helper.adapter
                            // 添加到下一首播放
                            val activity = helper.fragment.requireActivity()
                            CommonUtils.openAudioPlayer(activity, adapter.data[position], true)
                        }
                        dialog.dismiss()
                    }
                    addToPlaylist.key -> {
                        // 埋点
                        EventTracker.getInstance().logEventPairs(
                            "song_list_action", "act", "add_plist",
                            "page", helper.analyticsFrom
                        )
                        // The add-to-playlist callback receives only the selected song.
                        val uiAudioInfos = listOf(selectAudioItem)
                        val addTo = ArrayList<BottomListDialog.Item>()
                        // UI 播放列表
                        val uiPlaylists = UIAudioRepository.instance.uiPlaylists
                            .run {
                                ArrayList<UIPlaylist>().also { list ->
                                    list.addAll(filter { !UIAudioRepository.instance.isSpecialPlaylist(it.playlist!!.id)})
                                }
                            }
                        // Rows are built from the same filtered list passed to
                        // AddToPlaylistCallback, in the same order, and the create-new row is
                        // appended after them.
                        for (uiPlaylist in uiPlaylists) {
                            addTo.add(BottomListDialog.Item(R.drawable.sd, uiPlaylist.playlist!!.name))
                        }
                        // 添加为新播放列表
                        addTo.add(
                            BottomListDialog.Item(
                                R.drawable.sa, helper.fragment.requireContext().getString
                                    (R.string.o9)
                            )
                        )
                        // The second sheet is shown before the first is dismissed.
                        BottomListDialog(
                            BottomListDialog.Builder(helper.fragment.requireContext()).apply {
                                setItems(addTo)
                                setOnItemClick(AddToPlaylistCallback(helper, uiAudioInfos, uiPlaylists))
                            }
                        ).show()
                        dialog.dismiss()
                    }
                    favorite.key -> {

                        // 埋点
                        if (hasFavorite) {
                            // The change goes through the view model on the collection playlist
                            // id. The song is read from the adapter at click time, not from the
                            // snapshot.
                            helper.viewModel.removeAudioFromPlaylist(
                                "collection_audio_palylist_id",
                                listOf(helper.adapter.getData()[position])
                            )
                            EventTracker.getInstance().logEventPairs(
                                "song_list_action", "act", "del_favorite",
                                "page", helper.analyticsFrom
                            )

                            // The flag, icon and text change together so the next tap takes the
                            // add branch and the row shows the add state.
                            hasFavorite = false
                            item.iconRes = R.drawable.tu
                            item.content =
                                helper.fragment.requireContext().resources.getString(R.string.f6)
                            // Inside the collection list itself, the sheet closes instead of
                            // redrawing the row. Elsewhere, updateItem(itemIndex) redraws the
                            // changed row and the sheet stays open.
                            if (helper.playlistId != "collection_audio_palylist_id") {
                                dialog.updateItem(itemIndex)
                            } else {
                                dialog.dismiss()
                            }

                        } else {
                            // Mirror of the removal branch: add to the collection playlist, log,
                            // flip the flag, then redraw or close.
                            helper.viewModel.addAudioToPlaylist(
                                "collection_audio_palylist_id",
                                listOf(helper.adapter.getData()[position])
                            )

                            EventTracker.getInstance().logEventPairs(
                                "song_list_action", "act", "add_favorite",
                                "page", helper.analyticsFrom
                            )

                            hasFavorite = true
                            item.iconRes = R.drawable.vw
                            item.content =
                                helper.fragment.requireContext().resources.getString(R.string.ek)
                            if (helper.playlistId != "collection_audio_palylist_id") {
                                dialog.updateItem(itemIndex)
                            } else {
                                dialog.dismiss()
                            }
                        }
                    }
                    removeFromPlaylist.key -> {
                        // Removal waits for a NormalTipDialog whose listener handles only the
                        // selected song. The sheet closes at once, whatever the user then chooses.
                        DeleteSongConfirmListener(
                            helper, listOf(selectAudioItem)
                        ).also { listener ->
                            NormalTipDialog(
                                helper.fragment.requireContext(), helper.fragment.requireContext()
                                    .resources.getString(R.string.vy),
                                helper.fragment.requireContext().getString(
                                    R.string.gz
                                ), "", listener
                            ).show()
                        }
                        dialog.dismiss()
                    }
                    deleteTips.key -> {
                        // The song that is playing cannot be deleted; a toast is shown and nothing
                        // is deleted.
                        if (CommonUtils.isSameAudioAsPlaying(
                                selectAudioItem.audioInfo
                            )
                        ) {
                            ToastUtils.showToastWithDuration(
                                helper.fragment.requireContext().getString(
                                    R.string.a07
                                )
                            )
                        } else {
                            // The cast throws ClassCastException if the host activity is not an
                            // AppCompatActivity. The !! below throws if the song has no path.
                            val activity = helper.fragment.requireActivity() as AppCompatActivity
                            val paths = listOf(selectAudioItem.audioInfo!!.path!!)
                            val deleteAction = DeleteAudioAction(helper, selectAudioItem)
                            // The delete helper gets the audio publish type, the single path and
                            // DeleteAudioAction, which performs the delete for this song.
                            MediaFileDeleteHelper.showConfirmDialogIfNeed(activity, PublishType.AUDIO, paths, deleteAction)
                        }
                        dialog.dismiss()
                    }
                    notDisplay.key -> {
                        EventTracker.getInstance().logEventPairs(
                            "song_list_action", "act", "click_not_display",
                            "page", helper.analyticsFrom
                        )
                        // The preference is set before the path check, so even a song with an
                        // empty path clears the badge for later sheets.
                        AudioPreferences.putBoolean("has_click_not_display", true)
                        if (!selectAudioItem.audioInfo?.path.isNullOrEmpty()) {
                            helper.viewModel.notDisplayFiles(listOf(selectAudioItem),
                                helper.analyticsFrom,
                                HideInputCallback(helper))
                        }
                        dialog.dismiss()
                    }
                    transferItemKey.key -> {
                        // The disabled case neither logs, transfers nor dismisses.
                        if (transferItemKey.enabled) {
                            EventTracker.getInstance().logEventPairs(
                                "song_list_action", "act", "transfer",
                                "page", helper.analyticsFrom
                            )
                            helper.viewModel.transferFiles(
                                listOf(selectAudioItem.audioInfo!!),
                                helper.analyticsFrom
                            )
                            dialog.dismiss()
                        }
                    }
                    renameItem.key -> {
                        // The song that is playing cannot be renamed, but the rename event is
                        // logged in both cases.
                        if (CommonUtils.isSameAudioAsPlaying(
                                selectAudioItem.audioInfo
                            )
                        ) {
                            ToastUtils.showToastWithDuration(
                                helper.fragment.requireContext().getString(
                                    R.string.a07
                                )
                            )
                        } else {
                            // The dialog is stored on helper, so helper keeps a reference to it
                            // after this sheet closes. A null title opens the dialog with an empty
                            // name.
                            helper.renameDialog = FileRenameDialog(
                                helper.fragment.requireContext(),
                                selectAudioItem.audioInfo?.title ?: "",
                                RenameFileCallback(helper, selectAudioItem)
                            )
                            helper.renameDialog!!.show()
                        }
                        EventTracker.getInstance().logEventPairs(
                            "song_list_action", "act", "rename", "page",
                            helper.analyticsFrom
                        )
                        dialog.dismiss()
                    }
                    fileInfoItem.key -> {
                        val analyticsFrom = helper.analyticsFrom
                        // With a null audioInfo, no info dialog is shown, but the event is still
                        // logged and the sheet dismissed.
                        selectAudioItem.let { info ->
                            info.audioInfo?.also { audioInfo ->

                                val audioPath =
                                    if (audioInfo.path != null && BaseUtils.isDocumentUri(
                                            audioInfo.path!!
                                        )
                                    ) {
                                        c.logDebug("x_scoped", "XScopedStorageManager fileApi")
                                        FileCompatAPI.uriToPath(Uri.parse(audioInfo.path))
                                    } else audioInfo.path

                                AudioInfoDialog.Builder(helper.fragment.requireContext())
                                    .apply {
                                        album = audioInfo.album
                                        artist = audioInfo.artist
                                        date = BaseUtils.formatDateTime(audioInfo.dateModify)
                                        duration =
                                            BaseUtils.formatDuration(audioInfo.durationTime)
                                        title = audioInfo.title
                                        this.path = audioPath
                                        c.logDebug("x_scoped", "XScopedStorageManager fileApi")
                                        // A null path becomes "" for the size lookup.
                                        val path = audioInfo.path ?: ""
                                        // SAF 路径用 SAF 接口，普通文件须可读
                                        val fileApi: FasApi? =
                                            if (BaseUtils.isDocumentUri(path)) SAFFileAPI else File(
                                                path
                                            ).let {
                                                if (it.exists() && it.canRead()) FileAPI else null
                                            }
                                        // When fileApi is null, the size is formatted from 0L, so
                                        // a missing or unreadable file shows as zero.
                                        size = FileUtils.formatSize(fileApi?.getFileSize(path) ?: 0L)
                                        format = audioInfo.mimeType
                                        page = analyticsFrom
                                    }.build().show()
                            }
                        }
                        EventTracker.getInstance().logEventPairs(
                            "song_list_action", "act", "check", "page",
                            helper.analyticsFrom
                        )
                        dialog.dismiss()
                    }
                    ringtoneItem.key -> {
                        // The path must be non-null here, or the !! below throws before the
                        // ringtone dialog opens.
                        EventTracker.getInstance().logEventPairs(
                            "song_list_action", "act", "ringtone",
                            "page", helper.analyticsFrom
                        )
                        // A song without a title is passed "" as its title.
                        RingtoneDialogDelegate.showDialog(
                            helper.fragment.requireContext(), selectAudioItem.audioInfo!!.path!!,
                            selectAudioItem.audioInfo!!.title ?: "", "more"
                        )
                        dialog.dismiss()
                    }
                    shareItem.key -> {
                        EventTracker.getInstance().logEventPairs(
                            "song_list_action", "act", "share",
                            "page", helper.analyticsFrom
                        )
                        // A null path is passed as "", together with a link from ShareLinkProvider
                        // and a title string from resources.
                        ShareUtils.shareFile(
                            helper.fragment.requireActivity(),
                            selectAudioItem.audioInfo?.path ?: "",
                            ShareLinkProvider.instance.getShareLink(),
                            helper.fragment.resources.getString(R.string.a49)
                        )
                        dialog.dismiss()
                    }
                }
            }
        }
    // The builder is fully configured, with items and click handler, before the dialog is built
    // from it and shown.
    BottomListDialog(builder).show()
}
