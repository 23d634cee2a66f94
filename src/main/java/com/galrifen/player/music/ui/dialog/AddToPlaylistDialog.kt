package com.galrifen.player.music.ui.dialog

import androidx.fragment.app.FragmentActivity
import com.veltetor.videoplaymd.R
import com.galrifen.au.player.ui.dialog.BottomListDialog
import com.galrifen.md.datamanager.impl.AudioDataManager
import com.galrifen.pl.base.utils.ToastUtils
import com.galrifen.player.music.data.UIAudioRepository
import com.galrifen.player.music.data.entity.UIAudioInfo

/**
 * Sheet that adds the given songs to one of the user's playlists; its last row creates a new
 * playlist holding them.
 */
class AddToPlaylistDialog(
    private val activity: FragmentActivity,
    private val audioList: List<UIAudioInfo>
) {
    fun show() {
        val playlists = UIAudioRepository.uiPlaylists.filter { !UIAudioRepository.isSpecialPlaylist(it.playlist!!.id) }
        val items = playlists.mapTo(ArrayList()) { BottomListDialog.Item(R.drawable.sd, it.playlist!!.name) }
        items.add(BottomListDialog.Item(R.drawable.sa, activity.getString(R.string.o9)))
        BottomListDialog(BottomListDialog.Builder(activity).apply {
            setItems(items)
            setOnItemClick { dialog, position, _ ->
                if (position >= playlists.size) {
                    CreateAudioPlaylistDialog("audio_player", audioList).show(activity.supportFragmentManager, "")
                } else {
                    AudioDataManager.addFilesToPlaylist(playlists[position].playlist!!.id, *audioList.map { it.audioInfo!!.id }.toTypedArray())
                    ToastUtils.showToast(activity.getString(R.string.zt))
                }
                dialog.dismiss()
            }
        }).show()
    }
}
