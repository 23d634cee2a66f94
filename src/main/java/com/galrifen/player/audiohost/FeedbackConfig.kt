/*
 * Supplies the feedback module with its display data and upload settings. It provides no icon, the
 * app name as the title and a fixed privacy page address as content, plus the hosts and endpoints
 * for submitting feedback and uploading temporary files.
 */
package com.galrifen.player.audiohost

import android.graphics.drawable.Drawable
import com.veltetor.videoplaymd.R
import com.galrifen.bs.CommonEnv
import com.galrifen.fb.custom.pojo.UploadParams
import com.galrifen.fb.custom.publish.PublishDataSource
import java.io.File

class FeedbackConfig: PublishDataSource {
    override fun getIcon(): Drawable? {
        return null
    }

    override fun getTitle(): String {
        return CommonEnv.getContext().resources.getString(R.string.app_name)
    }

    override fun getContent(): String {
        return "http://www.app-site.example/privacy.html"
    }

    override fun getParams(): UploadParams {
        return UploadParams.Builder()
            .api("/api/feedback/feedback/add_feedback")
            .host("https://api.app-host.example")
            .logPath(File(CommonEnv.getContext().filesDir, "log").run {
                if (!exists()) {
                    mkdirs()
                }
                absolutePath
            })
            .upLoadFileApi("/sapi/media/mw/upload_tmp")
            .build()
    }
}
