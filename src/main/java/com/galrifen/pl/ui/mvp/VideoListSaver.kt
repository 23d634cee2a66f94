/*
 * Intended to run as a Runnable. It reads the list from the presenter's playerModel, which must be
 * non-null or the !! throws. It then writes a copy using Java object serialization. Entries that
 * cannot be serialized make the write fail with an IOException, which is caught and printed.
 */
package com.galrifen.pl.ui.mvp

import com.galrifen.bs.CommonEnv
import com.galrifen.pl.ui.PlayerUIEntity
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.ObjectOutputStream
import java.util.ArrayList
import java.util.ConcurrentModificationException

/**
 * Serializes a snapshot of the player's list to "videolist" in the app's private cache directory. An
 * empty list writes nothing.
 */
class VideoListSaver(private val model: PlayerPresenter) : Runnable {

    override fun run() {
        val infos = model.playerModel!!.videoInfos
        if (infos.isNotEmpty()) {
            // Serialization works from this copy, not the live list.
            val quickOpenList: List<PlayerUIEntity> = ArrayList(infos)
            val context = CommonEnv.getContext()
            val file = File(context.cacheDir, "videolist")
            try {
                // FileOutputStream truncates any existing file, and use closes both streams even
                // when the write throws.
                FileOutputStream(file).use { fileOutputStream ->
                    ObjectOutputStream(fileOutputStream).use { objectOutputStream ->
                        objectOutputStream.writeObject(quickOpenList)
                    }
                }
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            } catch (e: ConcurrentModificationException) {
                e.printStackTrace()
            }
        }
    }
}
