/*
 * Zero-argument action that passes a download task to b.openDownload with the fragment's context,
 * its view-model scope, the cover image found inside the given view, and a source tag.
 */
package com.galrifen.player.ui.fragment

import android.view.View
import androidx.lifecycle.viewModelScope
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.veltetor.videoplaymd.R
import com.galrifen.dl.publish.TaskInfo
import com.galrifen.pl.ui.utils.CastPluginLoader
import com.galrifen.player.ui.widget.CoverView
import kotlin.jvm.internal.Lambda

class StartDownloadAction(private val task: TaskInfo, private val fragment: DownloadsFragment, private val view: View) : Lambda<Unit>(0), Function0<Unit> {

    override fun invoke() {
        b.openDownload(task,
                fragment.requireContext(),
                fragment.vm().viewModelScope,
                fragment,
                view.findViewById<CoverView>(R.id.ka).coverImageView,
                if (CastPluginLoader.getCastDeviceController(fragment.requireContext()).isConnectedDevice()) "download" else fragment.from
        )
    }
}
