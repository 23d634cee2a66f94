/*
 * Supplies the folder list screen with virtual folders: the base list presenter calls
 * createObservableByType each time data is loaded, and it ignores the type and always answers with
 * the repository's virtual-folder LiveData, so every type shows the same folders.
 */
package com.galrifen.player.mvp.presenter

import androidx.lifecycle.LiveData
import com.galrifen.player.bean.ui.UIFolder
import com.galrifen.player.mvp.contract.FolderListView
import com.galrifen.player.mvp.model.PlaceholderModel
import com.galrifen.player.mvp.model.EmptyModel
import com.galrifen.player.repository.VirtualFolderRepository

class FolderListPresenter(folderView: FolderListView) :
    MulListPresenter<FolderListView?, PlaceholderModel, UIFolder>(
        folderView
    ), DataPresenter {

    override fun onCreate() {

    }

    override var mModel: PlaceholderModel? = PlaceholderModel()

    var mVideoModel = EmptyModel()

    override fun createObservableByType(type: Int) = getAllFolders()

    fun getAllFolders(): LiveData<List<UIFolder>> = VirtualFolderRepository.getVirtualFolders()
}
