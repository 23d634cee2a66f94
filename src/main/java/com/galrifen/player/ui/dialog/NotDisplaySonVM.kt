/*
 * Flattens the folders into the list of dialog rows and tracks the selected video paths. initData
 * rebuilds both and publishes the list under "_data_list", the key the dialog binds; select
 * toggles one path and isSelect answers for one path.
 */
package com.galrifen.player.ui.dialog

import android.content.Context
import com.lib.mvvm.vm.AndroidViewModel
import com.galrifen.player.bean.ui.UIFolder

class NotDisplaySonVM(context: Context) : AndroidViewModel(context) {
    var dataList: MutableList<NotDisplaySonFolder> = mutableListOf()

    val selectedPath: MutableList<String> = mutableListOf()

    fun initData(uiFolder: List<UIFolder>) {
        selectedPath.clear()
        mutableListOf<NotDisplaySonFolder>().apply {
            uiFolder.forEach { folder ->
                add(NotDisplaySonFolder(folder = folder))
                folder.folderInfos.forEach { videoInfo ->
                    add(NotDisplaySonFolder(videoInfo = videoInfo))
                    // A null path throws here. A path that appears twice is added twice, and a
                    // single remove in select takes out only one copy.
                    selectedPath.add(videoInfo.path!!)
                }
            }
        }.let { netList ->
            dataList.clear()
            // The list is refilled in place, so the same instance stays published.
            dataList.addAll(netList)
        }
        setBindingValue("_data_list", dataList)
    }

    fun select(path: String?) {
        // Null or empty paths are ignored rather than toggled.
        if (path.isNullOrEmpty()) {
            return
        }
        if (selectedPath.contains(path)) {
            selectedPath.remove(path)
        } else {
            selectedPath.add(path)
        }
    }

    fun isSelect(path: String): Boolean = selectedPath.contains(path)

    companion object
}
