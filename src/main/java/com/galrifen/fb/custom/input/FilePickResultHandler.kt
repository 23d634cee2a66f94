/*
 * Handles the result of a video pick request for a VideoInputView. It resolves the returned URI to
 * a file path through the MediaStore DATA column, stores that path in the host's videoUri and
 * refreshes the host's preview. Files over 1000 MB, or paths that don't exist, clear videoUri
 * instead.
 */
package com.galrifen.fb.custom.input

import android.app.Activity
import android.content.Intent
import android.provider.MediaStore
import android.widget.Toast
import com.veltetor.videoplaymd.R
import java.io.File

class FilePickResultHandler(private val host: VideoInputView) : (Int, Int, Intent?) -> Unit {

    override fun invoke(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request code 2 with RESULT_OK and a non-null URI is handled; anything else is
        // ignored and the preview is not updated.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK && data?.data != null) {
            val uri = data.data
            val filePath = arrayOf(MediaStore.Video.Media.DATA)
            val cursor = host.context.contentResolver.query(uri!!, filePath, null, null, null)
            try {
                // A null cursor leaves both videoUri and the preview unchanged.
                if (cursor != null) {
                    cursor.moveToFirst()
                    host.videoUri = cursor.getString(cursor.getColumnIndex(filePath[0]))
                    val file = File(host.videoUri!!)
                    if (file.exists()) {
                        // size in MB
                        val fileSize = file.length().toDouble() / (1024 * 1024)
                        // Example: a 1,572,864,000-byte file is 1500 MB, so it is rejected with a
                        // toast, and updatePreview still runs afterwards.
                        if (fileSize > 1000) {
                            host.videoUri = null
                            Toast.makeText(
                                host.context, R.string.fb_video_to_large,
                                Toast.LENGTH_LONG
                            ).show()
                        }
                        host.updatePreview()
                    } else {
                        host.videoUri = null
                        host.updatePreview()
                    }
                }
            } catch (e: Exception) {
                // A failure here keeps whatever videoUri held before or was just set to, and the
                // preview is still refreshed.
                e.printStackTrace()
                host.updatePreview()
            } finally {
                // Runs on every path, including after exceptions.
                cursor?.close()
            }
        }
    }
}
