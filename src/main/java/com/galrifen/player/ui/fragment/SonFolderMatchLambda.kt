/*
 * Acts on a successful result for a folder by gathering the subfolders whose paths start with the
 * action's path. On an IO coroutine it logs a not-display event for them and passes them to
 * VideoDataManager.importPaths. Meanwhile the settings snackbar is shown at once on the calling
 * thread.
 */
package com.galrifen.player.ui.fragment

import androidx.constraintlayout.widget.ConstraintLayout
import com.veltetor.videoplaymd.R
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.md.config.IgnorePathRegistry
import com.galrifen.md.datamanager.impl.VideoDataManager
import com.galrifen.player.helper.SettingSnackbarHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SonFolderMatchLambda(private val holder: SonFolderFragment.FolderAction): (Boolean) -> Unit{
    override fun invoke(success: Boolean) {
        // A false result, or no matching subfolder, does nothing.
        if (success) {
            val filterList = arrayListOf<String>()
            // This is a plain prefix match, so "/a/b" also takes "/a/bc".
            holder.fragment.vm().uiFolder?.folderInfos?.forEach { item ->
                if (item.path!!.startsWith(holder.path)) {
                    filterList.add(item.path!!)
                }
            }

            if (filterList.isNotEmpty()) {
                val pathSB = StringBuilder()
                filterList.forEachIndexed { index, s ->
                    pathSB.append(s)
                    if (index != filterList.size - 1) {
                        pathSB.append("|")
                    }
                }
                GlobalScope.launch(Dispatchers.IO) {
                    val displayPathSb = StringBuilder()
                    filterList.forEachIndexed { index, s ->
                        displayPathSb.append(if (index == filterList.size - 1) s else "$s,")
                    }
                    // item_name joins the paths with commas, as in "/a,/a/b". videocount adds the
                    // paths already in IgnorePathRegistry's video folder config, so 2 matched plus
                    // 3 stored sends "5".
                    PublishHostLocator.getHostBuilder("video_display_status").put("page_from", "folder_detail")
                        .put("act", "not_display")
                        .put("item_name", displayPathSb.toString())
                        .put("count", filterList.size.toString())
                        .put(
                            "videocount",
                            (filterList.size + IgnorePathRegistry.videoFolderConfig.getPaths().size).toString()
                        )
                        .submit()
                    // Runs after the event is submitted, on the same IO coroutine.
                    VideoDataManager.importPaths(filterList)
                }

                // Shown without waiting for the import to finish.
                SettingSnackbarHelper.showVideoSettingSnackbar(
                    holder.fragment,
                    holder.fragment.view!!.findViewById<ConstraintLayout>(R.id.clParent)
                )

            }
        }
    }

}
