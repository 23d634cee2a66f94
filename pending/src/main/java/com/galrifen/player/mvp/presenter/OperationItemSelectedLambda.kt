/*
 * Handles a tap on one entry of a video's bottom-sheet action menu by comparing the tapped item's
 * key with the keys of the menu items given at construction. Each matched branch records a
 * "video_list_action" tracking event tagged with owner.from, then hands the work to
 * owner.presenter, the activity, or a coroutine or callback built around this handler. Most
 * branches close the dialog themselves. The favorite branch instead passes the dialog and position
 * to FavoriteResultCallback, and the transfer branch does nothing while its item is disabled.
 */
package com.galrifen.player.mvp.presenter

import androidx.activity.ComponentActivity
import com.veltetor.videoplaymd.R
import com.galrifen.au.player.ui.dialog.BottomListDialog
import com.galrifen.pl.base.utils.AudioPreferences
import com.galrifen.pl.base.utils.ShareUtils
import com.galrifen.pl.ui.ui.dialog.Mp3ConvertDialog
import com.galrifen.player.AppConstants
import com.galrifen.player.common.init.openAudioPlayer
import com.galrifen.player.music.data.entity.UIAudioInfo
import com.galrifen.player.utils.EventTracker
import com.galrifen.player.utils.GuideUtils
import com.galrifen.player.utils.MediaTypeUtils
import kotlinx.coroutines.launch
import unnamed.VideoEditToggleAdapter

/**
 * The item parameters are used only for their keys and, for transferItem, its enabled flag;
 * convertedMp3 is fixed for this handler's lifetime and picks the convert branch without querying
 * again.
 */
class OperationItemSelectedLambda(
        private val owner: OperationDialogCoroutine,
        private val addPlaylistItem: BottomListDialog.Item, 
        private val playAsAudioItem: BottomListDialog.Item, 
        private val activity: ComponentActivity, 
        private val muteItem: BottomListDialog.Item, 
        private val convertMp3Item: BottomListDialog.Item, 
        private val convertedMp3: Boolean, 
        private val favoriteItem: BottomListDialog.Item, 
        private val transferItem: BottomListDialog.Item, 
        private val moveOutItem: BottomListDialog.Item, 
        private val moveInItem: BottomListDialog.Item, 
        private val deleteItem: BottomListDialog.Item, 
        private val renameItem: BottomListDialog.Item, 
        private val fileInfoItem: BottomListDialog.Item, 
        private val notDisplayItem: BottomListDialog.Item, 
        private val shareItem: BottomListDialog.Item
) : (BottomListDialog, Int, BottomListDialog.Item) -> Unit {
    override operator fun invoke(dialog: BottomListDialog, pos: Int, item: BottomListDialog.Item) {
        val key = item.key
        // Keys are checked top to bottom, so if two items shared a key only the first branch would
        // run; a key matching none falls into the empty else and leaves the dialog open.
        when {
            key == addPlaylistItem.key -> {
                EventTracker.getInstance().track("video_list_action", owner.from, "add_vdieo_playlist")
                owner.presenter.showSelectPlaylistDialog(mutableListOf(owner.video), owner.from)
                dialog.dismiss()
            }
            key == playAsAudioItem.key -> {
                EventTracker.getInstance().track("video_list_action", owner.from, "play_as_audio")
                val path1: String? = owner.video.path
                // The audio lookup runs only when the video has a path; a null path or a failed
                // lookup skips opening the player, but the dialog still closes.
                val uiAudioInfo1: UIAudioInfo? = if (path1 != null) MediaTypeUtils.findAudioInfo(path1) else null
                if (uiAudioInfo1 != null) {
                    activity.openAudioPlayer(uiAudioInfo1, false, false, true, null)
                }
                dialog.dismiss()
            }
            key == muteItem.key -> {
                EventTracker.getInstance().track("video_list_action", owner.from, "mute_play")
                dialog.dismiss()
                owner.onMutePlay()
            }
            key == convertMp3Item.key -> {
                EventTracker.getInstance().track("video_list_action", owner.from, "convert_to_mp3")
                // With converted audio already present, Mp3ConvertCoroutine runs in the owner's
                // lifecycle scope; otherwise the convert dialog opens only when canShow allows it,
                // and if it refuses the tap just closes the menu.
                if (convertedMp3) {
                    owner.lifecycleScope.launch(block = Mp3ConvertCoroutine(this, null))
                } else if (Mp3ConvertDialog.canShow(activity, null)) {
                    // The non-null assertion throws if the video has no path, before the menu is
                    // dismissed.
                    Mp3ConvertDialog(activity, owner.video.path!!, "video_list").show(null)
                }
                dialog.dismiss()
            }
            key == favoriteItem.key -> {
                EventTracker.getInstance().track("video_list_action", owner.from, "favorite")
                // No dismiss here: FavoriteResultCallback gets the dialog and position so it can
                // act after the presenter reports the collection result.
                owner.presenter.collection(listOf(owner.video), FavoriteResultCallback(this, dialog, pos))
            }
            key == transferItem.key -> {
                // A tap on a disabled transfer item is ignored entirely, with no event, no
                // transfer and the dialog left open.
                if (transferItem.enabled) {
                    EventTracker.getInstance().track("video_list_action", owner.from, "transfer")
                    owner.presenter.transferFiles(listOf(owner.video), owner.from)
                    GuideUtils.onTransferClicked()
                    dialog.dismiss()
                }
            }
            key == moveOutItem.key -> {
                EventTracker.getInstance().track("video_list_action", owner.from, "click_move_out")
                // A pathless video throws here before the dialog is dismissed; the move-in branch
                // below behaves the same.
                owner.presenter.moveOutPrivacy(mutableListOf(owner.video.path!!))
                dialog.dismiss()
            }
            key == moveInItem.key -> {
                EventTracker.getInstance().track("video_list_action", owner.from, "move_in")
                GuideUtils.onPrivacyFolderClicked()
                owner.presenter.moveToPrivacyDialog(mutableListOf(owner.video.path!!), owner.from)
                dialog.dismiss()
            }
            key == deleteItem.key -> {
                EventTracker.getInstance().track("video_list_action", owner.from, "delete")
                dialog.dismiss()
                // Outside a playlist the file is deleted, inside one it is only removed from the playlist
                if (owner.playlistId.isNullOrEmpty()) {
                    // VideoEditToggleAdapter gets code 0 for delete, 1 for removal from a playlist
                    // and 2 for rename, each wrapping this handler as its context.
                    owner.presenter.showDeleteDialog(owner.deleteArg, mutableListOf(owner.video), VideoEditToggleAdapter(0, this))
                } else {
                    owner.presenter.showRemovePlaylistDialog(owner.playlistId, mutableListOf(owner.video), VideoEditToggleAdapter(1, this))
                }
            }
            key == renameItem.key -> {
                EventTracker.getInstance().track("video_list_action", owner.from, "rename")
                // Rename, like delete, closes the menu before the presenter opens its own dialog.
                dialog.dismiss()
                owner.presenter.rename(owner.video, VideoEditToggleAdapter(2, this))
            }
            key == fileInfoItem.key -> {
                EventTracker.getInstance().track("video_list_action", owner.from, "file_info")
                owner.presenter.showFileInfo(owner.video, owner.from)
                dialog.dismiss()
            }
            key == notDisplayItem.key -> {
                EventTracker.getInstance().track("video_list_action", owner.from, "click_not_display")
                // The flag is stored on every tap, even when an empty path means no file is
                // hidden.
                AudioPreferences.putBoolean("has_click_not_display", true)
                if (!owner.video.path.isNullOrEmpty()) {
                    owner.presenter.notDisplayFiles(mutableListOf(owner.video.path!!), owner.from, owner.notDisplayArg)
                }
                dialog.dismiss()
            }
            key == shareItem.key -> {
                EventTracker.getInstance().track("video_list_action", owner.from, "share")
                // A null path is not caught here: shareFile receives an empty string instead.
                val filePath = owner.video.path ?: ""
                val shareText = AppConstants.getShareText()
                // Throws if the presenter currently has no context.
                val title = owner.presenter.context!!.resources.getString(R.string.a49)
                ShareUtils.shareFile(activity, filePath, shareText, title)
                dialog.dismiss()
            }
            else -> {
            }
        }
    }
}
