/*
 * Shows a bottom sheet listing seven fixed playback speeds, with the one matching the player's
 * current speed highlighted. Picking a row sends that speed to the player service, closes the
 * dialog and passes the click on to the listener given by the caller.
 */
package com.galrifen.au.player.ui.dialog

import android.content.Context
import android.os.Bundle
import android.os.RemoteException
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.veltetor.videoplaymd.R
import com.galrifen.au.player.manager.AudioClientManager
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.pl.base.dialog.BaseBottomDialog

class AudioSpeedDialog(
    context: Context,
    var onItemClickListener: BaseQuickAdapter.OnItemChildClickListener
) :
    BaseBottomDialog(context) {

    companion object {
        /**
         * Shared by every dialog instance and ordered from fastest to slowest; click positions
         * index straight into it.
         */
        val speedList = mutableListOf(
            Speed("2.0x", 2.0f ),
            Speed("1.5x", 1.5f ),
            Speed("1.25x",1.25f),
            Speed("1.0x", 1.0f ),
            Speed("0.75x", 0.75f  ),
            Speed("0.5x", 0.5f),
            Speed("0.25x", 0.25f)
        )

        /**
         * Index 3 is the 1.0x entry, used when the current speed matches no listed value.
         */
        val defalutSpeed = speedList.get(3)
    }

    override fun getLayoutId(): Int {
        return R.layout.cf
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        val recyclerView = findViewById<RecyclerView>(R.id.zu) ?: return
        recyclerView.layoutManager = LinearLayoutManager(context)
        val speed = AudioClientManager.getInstance().speed
        // Floats are compared exactly, so a current speed such as 1.1 falls back to highlighting
        // 1.0x.
        val selectPos = speedList.find { speed == it.value } ?: defalutSpeed
        val adapter = AudioSpeedAdapter(selectPos,speedList)
        adapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View?, position: Int) {
                val value = speedList[position].value
                try {
                    // The call is skipped when playerService is null, and a RemoteException is
                    // only printed; the dialog closes either way.
                    AudioClientManager.getInstance().playerService?.setSpeed(value)
                } catch (e: RemoteException) {
                    e.printStackTrace()
                }
                dismiss()
                // The caller's child-click listener is invoked from this item click, after
                // dismissal.
                onItemClickListener.onItemChildClick(adapter, view, position)
                PublishHostLocator.getHostBuilder("play_action")
                    .put("type", "music")
                    .put("from", "music_play")
                    .put("act", "speed_play")
                    .put ("state", "${value}")
                    .setMode(5)

            }
        }
        recyclerView.adapter = adapter
    }
}
