package com.galrifen.fb.custom.page

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.didiglobal.booster.instrument.c
import com.galrifen.bs.entity.BaseRequestEntity
import com.galrifen.fb.custom.input.ContactInfoView
import com.galrifen.fb.custom.input.DescriptionInputView
import com.galrifen.fb.custom.input.ImageUploadHolder
import com.galrifen.fb.custom.input.SingleChoiceHolder
import com.galrifen.fb.custom.input.VideoInputView
import com.galrifen.fb.custom.net.FileUploader
import com.galrifen.fb.custom.net.UploadRequestFactory
import com.galrifen.fb.custom.net.UploadResponseCallback
import com.galrifen.fb.custom.pojo.FeedbackDataEntity
import com.galrifen.fb.custom.pojo.FeedbackParams
import com.galrifen.fb.custom.pojo.FormInfo
import com.galrifen.fb.custom.publish.PublishDataSource
import com.galrifen.network.okhttp.CacheOptions
import com.galrifen.network.okhttp.CachedRequest
import com.galrifen.nw.publish.JsonCallback
import com.galrifen.pl.base.utils.FileUtils
import com.google.gson.Gson
import com.veltetor.videoplaymd.R
import java.io.File

/**
 * The native feedback form: one input per FormInfo of the FeedbackParams in its arguments
 * (textarea, input, video, image, single). Submitting checks the required fields, uploads the
 * picked video and the log folder, then posts the form to the feedback api of the PublishDataSource.
 */
class FeedbackFragment : Fragment(), ImageUploadHolder.ImageCallback {

    companion object {
        private const val KEY_PARAMS = "feedback_params"

        fun createArguments(params: FeedbackParams) = Bundle().apply { putSerializable(KEY_PARAMS, params) }
    }

    /** Where the feedback goes; the app's registry maps it to FeedbackConfig. */
    var dataSource: PublishDataSource? = c.r0(PublishDataSource::class.java)

    private val params by lazy { requireArguments().getSerializable(KEY_PARAMS) as FeedbackParams }
    private val uploadFactory by lazy { UploadRequestFactory(dataSource!!.params) }
    private val resultHandlers = mutableMapOf<Int, (Int, Int, Intent?) -> Unit>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val form = LinearLayout(inflater.context).apply { orientation = LinearLayout.VERTICAL }
        params.form.forEach { info ->
            when (info.type) {
                "textarea" -> DescriptionInputView(form, info)
                "input" -> ContactInfoView(form, info)
                "video" -> VideoInputView(form, info, ::requestActivityResult)
                "image" -> ImageUploadHolder(form, info, this)
                "single" -> SingleChoiceHolder(form, info)
            }
        }
        form.addView(Button(inflater.context).apply {
            text = getString(R.string.fb_submit)
            setOnClickListener { submit() }
        })
        return ScrollView(inflater.context).apply { addView(form) }
    }

    override fun startUpload(path: String): FileUploader = uploadFactory.createUploader(path)

    override fun requestActivityResult(intent: Intent?, requestCode: Int, callback: (Int, Int, Intent?) -> Unit) {
        resultHandlers[requestCode] = callback
        startActivityForResult(intent, requestCode)
    }

    override fun onUploadResult(success: Boolean) {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        resultHandlers.remove(requestCode)?.invoke(requestCode, resultCode, data)
    }

    /** Refuses the form while a required field is empty; returns whether sending started. */
    fun submit(): Boolean {
        val missing = params.form.firstOrNull { it.required == true && isEmpty(it.value) }
        if (missing != null) {
            Toast.makeText(requireContext(), getString(R.string.fb_required, missing.label ?: ""), Toast.LENGTH_SHORT).show()
            return false
        }
        val video = params.form.firstOrNull { it.type == "video" && it.value is String && File(it.value as String).exists() }
        if (video != null) {
            val uploader = uploadFactory.createUploader(video.value as String).apply { uploadFlag = video.cutFile }
            uploader.uploadLog { success -> if (success) video.value = uploader.buildUploadPath(); uploadLogs() }
        } else {
            uploadLogs()
        }
        return true
    }

    private fun isEmpty(value: Any?) = value == null || (value is String && value.isBlank()) || (value is Collection<*> && value.isEmpty())

    /** Zips the log folder and uploads it; the form goes out either way, naming the log only once uploaded. */
    private fun uploadLogs() {
        val logPath = dataSource!!.params.logPath
        if (logPath == null || File(logPath).walkTopDown().none { f -> f.isFile }) {
            postForm(null)
            return
        }
        val zip = File(requireContext().cacheDir, "feedback_log.zip")
        FileUtils.zipFile(logPath, zip.absolutePath)
        val uploader = uploadFactory.createUploader(zip.absolutePath)
        uploader.uploadLog { success -> postForm(if (success) uploader.buildUploadPath() else null) }
    }

    private fun postForm(log: String?) {
        val upload = dataSource!!.params
        val config = CachedRequest.RequestConfig<BaseRequestEntity<FeedbackDataEntity>>()
        config.host = upload.host
        config.path = upload.api
        config.method = 2
        config.cachePolicy = CacheOptions().apply { noStore = true }
        config.params = mutableMapOf(
            "key" to params.key,
            "form" to Gson().toJson(params.form.map { mapOf("label" to it.label, "type" to it.type, "value" to it.value) }),
            "extra" to Gson().toJson(params.extra ?: emptyMap<String, Any>())
        ).apply { if (log != null) put("log", log) }
        config.callback = UploadResponseCallback { success, _ ->
            if (!isAdded) return@UploadResponseCallback
            if (success) {
                Toast.makeText(requireContext(), R.string.fb_thanks, Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(requireContext(), R.string.fb_failed, Toast.LENGTH_SHORT).show()
            }
        }
        object : JsonCallback<BaseRequestEntity<FeedbackDataEntity>>(config) {}.execute()
    }
}
