/*
 * Handles two click actions for a VideoInputView. Action 0 builds a pick intent for video and
 * hands it to the view's selection callback. Action 1 clears the chosen video and refreshes the
 * preview.
 */
package com.galrifen.fb.custom.input

import android.content.Intent
import android.provider.MediaStore
import android.view.View

class VideoInputClickListener(private val action: Int, private val videoInputView: VideoInputView) : View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            0 -> {
                try {
                    val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    intent.type = "video/*"
                    // The callback receives the intent, the number 2 and a FilePickResultHandler
                    // for this view, and it decides how to launch the intent. Any exception here
                    // is only logged under the view's class name.
                    videoInputView.onSelectVideoListener(intent, 2, FilePickResultHandler(videoInputView))
                } catch (e: Exception) {
                    com.didiglobal.booster.instrument.c.logError(VideoInputView::class.java.simpleName, e.message, e)
                }
            }
            1 -> {
                videoInputView.videoUri = null
                videoInputView.updatePreview()
            }
        }
    }
}
