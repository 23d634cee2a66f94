/*
 * Holds the files picked for transfer and publishes changes through LiveData. Both properties
 * share one list instance, so observers get the same mutable list on each change rather than a
 * copy. postValue may be called from any thread; if several posts come before the main thread
 * runs, only the last is delivered.
 */
package com.galrifen.player.transfer.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.didiglobal.booster.instrument.c
import com.galrifen.player.transfer.entity.TransferFile
import com.galrifen.player.utils.ext.removeIfKt

class FilePickViewModel: ViewModel() {

    companion object

    val selectedList : MutableList<TransferFile> by lazy {
        mutableListOf<TransferFile>()
    }

    val liveSelectedList : MutableLiveData<MutableList<TransferFile>> by lazy {
        MutableLiveData(selectedList)
    }

    private fun notifyChange(){
        liveSelectedList.postValue(selectedList)
    }

    fun addFile(transferFile: TransferFile){
        if(!selectedList.contains(transferFile)){
            selectedList.add(transferFile)
            notifyChange()
        }
    }

    fun addFiles(transferFiles : List<TransferFile>){
        transferFiles.forEach {
            // Duplicates are judged by equals: adding [A, B] while A is already selected adds only
            // B, and observers are notified even if nothing was added.
            if(!selectedList.contains(it)){
                selectedList.add(it)
            }
        }
        notifyChange()
    }

    fun removeFile(transferFile: TransferFile){
        // This matches by path, unlike removeFiles, which uses equals, so a file that differs in
        // other fields is still removed.
        selectedList.removeIfKt { it.path == transferFile.path }
        notifyChange()
    }

    fun removeFiles(transferFiles : List<TransferFile>){
        selectedList.removeAll(transferFiles)
        notifyChange()
    }

    var pageFrom = ""

    fun clearSelectedFiles() {
        c.logDebug("FilePickViewModel", "clear")
        // Empties the shared list through onCleared, which the framework also calls when the
        // ViewModel is destroyed.
        onCleared()
        pageFrom = ""
    }

    public override fun onCleared() {
        selectedList.clear()
    }
}
