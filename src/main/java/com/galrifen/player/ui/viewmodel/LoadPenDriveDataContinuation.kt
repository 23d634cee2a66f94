/*
 * Builds the pen drive listing for one folder: subfolders first, sorted by name, then videos and
 * then audio, each sorted by title and kept only when the load context's filter accepts them. The
 * folder becomes the owner's current folder. The combined list is stored on the owner and posted
 * to its live data.
 */
package com.galrifen.player.ui.viewmodel

import com.galrifen.md.database.entity.audio.AudioInfo
import com.galrifen.md.database.entity.video.VideoInfo
import com.galrifen.md.pendrive.impl.PenDriveFolder
import com.galrifen.md.pendrive.impl.PenDriveMediaFolder
import com.galrifen.player.bean.ui.PenDriveFile
import java.util.Locale

class LoadPenDriveDataContinuation(private val loadContext: PenDriveFileListVM.PenDriveLoadContext,private val penDriveMediaFolderFolder:PenDriveMediaFolder){

 fun invokeSuspend(){
    val mixedList = mutableListOf<PenDriveFile>()

        // Set before any sorting, so curFolder already points at this folder while the list is
        // being built.
        loadContext.owner.curFolder = penDriveMediaFolderFolder
        penDriveMediaFolderFolder.listFolders.sortedWith(PenDriveNameComparator).let {
            mixedList += it.map { entry -> PenDriveFile(folder = entry) }
        }
        penDriveMediaFolderFolder.videoInfo.sortedWith(VideoTitleComparator).let {

            // Filtering runs on the already sorted list, so the kept videos stay in title order.
            mixedList += it.filter { entry ->
              val visibility=  loadContext.filter(entry)
                return@filter visibility
            }.map { entry ->
                PenDriveFile(videoInfo = entry) }
        }
        penDriveMediaFolderFolder.audioInfo.sortedWith(AudioTitleComparator).let {
            mixedList += it.filter { entry -> loadContext.filter(entry) }
                .map { entry -> PenDriveFile(audioInfo = entry) }
        }

        loadContext.owner.penDriveFileList = mixedList
        loadContext.owner.listLiveData.postValue(mixedList)
    }

    object PenDriveNameComparator : Comparator<PenDriveFolder> {
        override fun compare(o1: PenDriveFolder?, o2: PenDriveFolder?): Int {
            // Names are lowercased with the English locale, so case does not affect order: "apple"
            // sorts before "Banana".
            return o1!!.fileName.lowercase(Locale.ENGLISH).compareTo(o2!!.fileName.lowercase(Locale.ENGLISH))
        }
    }

    object VideoTitleComparator : Comparator<VideoInfo> {
        override fun compare(o1: VideoInfo?, o2: VideoInfo?): Int {
            // A null item or title compares as an empty string, so it sorts ahead of every
            // non-empty title.
            return (o1?.title?.lowercase(Locale.ENGLISH)).orEmpty().compareTo((o2?.title?.lowercase(Locale.ENGLISH)).orEmpty())
        }
    }

    object AudioTitleComparator : Comparator<AudioInfo> {
        override fun compare(o1: AudioInfo?, o2: AudioInfo?): Int {
            return (o1?.title?.lowercase(Locale.ENGLISH)).orEmpty().compareTo((o2?.title?.lowercase(Locale.ENGLISH)).orEmpty())
        }
    }
}
