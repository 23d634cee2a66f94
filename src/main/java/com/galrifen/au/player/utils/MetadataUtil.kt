/*
 * Builds MediaMetadataCompat entries for audio items and attaches a cover bitmap to each.
 * getMediaMetadataCompat fills in the text and duration fields. It then tries the given cover
 * through Glide, falls back to the picture embedded in the audio file through loadingCover, and
 * finally to the r1 drawable. The object keeps shared state: a map written per media id, a
 * one-entry metadata cache, and one lazily created retriever that every embedded-picture lookup
 * reuses.
 */
package com.galrifen.au.player.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.support.v4.media.MediaMetadataCompat
import com.bumptech.glide.Glide
import com.veltetor.videoplaymd.R
import com.galrifen.bs.CommonEnv
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.HashMap
import java.util.TreeMap
import java.util.concurrent.TimeUnit

object MetadataUtil {
    // media id -> audio source path
    private val coverUrls = HashMap<String, String>()
    /**
     * Cleared before each insert in getMediaMetadataCompat, so it holds at most the most recently
     * built entry.
     */
    private val metadataCache: TreeMap<String, MediaMetadataCompat> = TreeMap()
    /**
     * Created on first use and shared by all calls; each lookup rebinds it through setDataSource.
     */
    private val retriever by lazy { MediaMetadataRetriever() }

    suspend fun getMediaMetadataCompat(
        mediaId: String,
        album: String?,
        artist: String?,
        duration: Long,
        unit: TimeUnit,
        genre: String?,
        title: String,
        url: String,
        cover: String?,
    ): MediaMetadataCompat {
        coverUrls[mediaId] = url
        var name = title
        // strip the file extension from the title
        if (name.contains(".")) {
            // Cuts at the last dot only: "song.mp3" becomes "song", "a.b.mp3" becomes "a.b", and
            // ".mp3" becomes an empty title.
            name = name.substring(0, name.lastIndexOf("."))
        }
        val builder = MediaMetadataCompat.Builder().apply {
            putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, mediaId)
            putString(MediaMetadataCompat.METADATA_KEY_ALBUM, album)
            putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist)
            // Stored in milliseconds whatever the input unit, e.g. 3 with SECONDS gives 3000;
            // TimeUnit.convert saturates at Long.MAX_VALUE instead of overflowing.
            putLong(
                MediaMetadataCompat.METADATA_KEY_DURATION,
                TimeUnit.MILLISECONDS.convert(duration, unit)
            )
            putString(MediaMetadataCompat.METADATA_KEY_GENRE, genre)
            putString(MediaMetadataCompat.METADATA_KEY_TITLE, name)
        }
        // prefer the given cover, otherwise the picture embedded in the audio file
        val loadingCover = if (!com.didiglobal.booster.instrument.c.isNullOrEmpty(cover)) {
            val model: Any = cover!!
            val size = com.didiglobal.booster.instrument.sharedpreferences.io.b.dpToPx(100)
            withContext(Dispatchers.IO) {
                val bitmap: Bitmap?
                val loadingCover = try {
                    // get() blocks the IO thread until Glide finishes, sizing to a dpToPx(100)
                    // square; on any exception the result is null, and the code goes straight to
                    // the r1 drawable without trying the embedded picture.
                    bitmap = Glide.with(CommonEnv.getContext())
                        .asBitmap()
                        .load(model)
                        .submit(size, size)
                        .get()
                    bitmap
                } catch (e: Exception) {
                    null
                }
                loadingCover
            }
        } else {
            loadingCover(url)
        }
        var value =
            if (loadingCover == null) {
                // Reached when the chosen source gave no bitmap; the same value then goes into
                // both album art and display icon.
                BitmapFactory.decodeResource(CommonEnv.getContext().resources, R.drawable.r1)

            } else {
                loadingCover
            }
        builder.putBitmap(
            MediaMetadataCompat.METADATA_KEY_ALBUM_ART,
            value
        )
        builder.putBitmap(
            MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON,
            value
        )
        val mediaMetadataCompat = builder.build()
        metadataCache.clear()
        metadataCache[mediaId] = mediaMetadataCompat
        return mediaMetadataCompat
    }

    private suspend fun loadingCover(url: String): Bitmap? {
        return try {
            // setDataSource runs on the caller's dispatcher, not IO; an unreadable source throws,
            // and the outer catch returns null.
            retriever.setDataSource(url)
            val byteArray = retriever.embeddedPicture
            if (com.didiglobal.booster.instrument.sharedpreferences.io.b.isNotNull(byteArray)) {
                val size = com.didiglobal.booster.instrument.sharedpreferences.io.b.dpToPx(100)
                withContext(Dispatchers.IO) {
                    val bitmap: Bitmap?
                    val loadingCover = try {
                        // Glide decodes the raw embedded image bytes at the same square size as
                        // the cover path, and a failure gives null.
                        bitmap = Glide.with(CommonEnv.getContext())
                            .asBitmap()
                            .load(byteArray as Any?)
                            .submit(size, size)
                            .get()
                        bitmap
                    } catch (e: Exception) {
                        null
                    }
                    loadingCover
                }
            } else {
                null
            }
        } catch (e: Throwable) {
            null
        }
    }


}
