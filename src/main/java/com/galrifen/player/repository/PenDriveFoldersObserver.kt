/*
 * Each time the device list changes, this stores it in the repository and posts the merged folder
 * list to the mediator, with pen drive folders ahead of the grouped real folders.
 */
package com.galrifen.player.repository

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import com.galrifen.md.pendrive.PendriveManager
import com.galrifen.player.bean.ui.UIFolder

class PenDriveFoldersObserver(private val mediator: MediatorLiveData<List<UIFolder>>) :Observer<List<PendriveManager>>{
    override fun onChanged(t: List<PendriveManager>) {
        VirtualFolderRepository.pendriveDevices = t
        mediator.postValue(
            VirtualFolderRepository.buildPendriveFolders() + (VirtualFolderRepository.folders)
        )
    }

}
