/*
 * Sets an audio file as the device default sound for a given ringtone type. It finds the file's
 * MediaStore row from its path and passes that row's content URI to RingtoneManager, returning
 * true once the URI is set and false otherwise.
 */
package com.galrifen.au.player.utils

import android.content.Context
import android.media.RingtoneManager
import android.net.Uri
import android.provider.MediaStore
import kotlinx.coroutines.CoroutineScope

class SetRingtoneTask(private val path: String, private val context: Context, private val streamType: Int) : suspend (CoroutineScope) -> Boolean {
    override suspend fun invoke(scope: CoroutineScope): Boolean {
        return try {
            val uri: Uri =
                MediaStore.Audio.Media.getContentUriForPath(path) ?: return false
            // look up the media store row of the file to build its content uri
            val cursor =
                context.getContentResolver().query(uri, arrayOf("_id"), "_data=?", arrayOf(path), null)
            val newUri: Uri?
            if (cursor != null) {
                val id = try {
                    cursor.moveToFirst()
                    // If the result is empty, moveToFirst is false and getLong throws; a missing
                    // _id column gives index -1. Either case lands in the catch and returns false.
                    cursor.getLong(cursor.getColumnIndex("_id"))
                } finally {
                    cursor.close()
                }
                // Appends the row id to the collection URI, e.g. id 42 gives the collection path
                // ending in /42.
                newUri = Uri.parse(uri.toString() + "/" + id)
                if (newUri != null) {
                    RingtoneManager.setActualDefaultRingtoneUri(context, streamType, newUri)
                }
                true
            } else {
                false
            }
        } catch (e: Exception) {
            // Covers failures in the lookup and in RingtoneManager alike; the trace is printed and
            // the task reports false.
            e.printStackTrace()
            false
        }
    }

}
