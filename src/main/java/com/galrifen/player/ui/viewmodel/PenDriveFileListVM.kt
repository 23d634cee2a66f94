/*
 * Loads the file list of a connected pen drive. loadPenDriveData stores the device and its
 * storage, announces the device path with EVENT_FIND_USB_DEVICE, asks the device to refresh and
 * then observes its status LiveData. Each status value is handed, together with the page's filter,
 * to LoadPenDriveDataContinuation on the IO dispatcher. If getStorage returns null, only
 * penDriveDevice is set, and no event, refresh or observer follows.
 */
package com.galrifen.player.ui.viewmodel

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import com.galrifen.md.pendrive.PendriveManager
import com.galrifen.md.pendrive.PendriveStorage
import com.galrifen.md.pendrive.impl.PenDriveMediaFolder
import com.galrifen.player.base.vm.list.BaseListViewModel
import com.galrifen.player.bean.ui.PenDriveFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PenDriveFileListVM(context: Context) : BaseListViewModel<PenDriveFile>(context) {

    companion object {
        const val EVENT_FIND_USB_DEVICE = "event_find_usb_device"
    }

    /** What one load needs: the view model it fills and the file-type filter of the page. */
    class PenDriveLoadContext(val owner: PenDriveFileListVM, val filter: (Any?) -> Boolean)

    /**
     * Returned as is by listLiveData(owner), which ignores owner.
     */
    internal val listLiveData = MutableLiveData<List<PenDriveFile>>()

    var penDriveFileList: List<PenDriveFile>? = null

    var folderStack: PendriveStorage? = null
    var curFolder: PenDriveMediaFolder? = null
    var penDriveDevice: PendriveManager? = null

    override fun listLiveData(owner: LifecycleOwner): LiveData<List<PenDriveFile>> = listLiveData

    fun loadPenDriveData(
        penDriveDevice: PendriveManager,
        owner: LifecycleOwner,
        filter: (Any?) -> Boolean) {
        this.penDriveDevice = penDriveDevice
        penDriveDevice.getStorage()?.let {
            folderStack = it
            fireEvent(EVENT_FIND_USB_DEVICE, penDriveDevice.getPath())
            penDriveDevice.refresh()
            // Each call adds another observer tied to owner's lifecycle, so repeated loads start
            // repeated jobs per status change.
            penDriveDevice.getStatusLiveData().observe(owner, object:Observer<Any?> {
                override fun onChanged(value: Any?) {
                    // The status LiveData must carry a PenDriveMediaFolder; a null or other value
                    // makes this cast throw.
                    val penDriveMediaFolder = value as PenDriveMediaFolder
                    viewModelScope.launch(Dispatchers.IO) {
                        // The folder's entries are sorted and filtered on IO, then posted to the list.
                        LoadPenDriveDataContinuation(PenDriveLoadContext(this@PenDriveFileListVM, filter), penDriveMediaFolder).invokeSuspend()
                    }
                }

            })

        }

    }


}
