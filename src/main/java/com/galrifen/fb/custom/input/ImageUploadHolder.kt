/*
 * Turns a form field into an image picker that holds up to four images, shows them as thumbnails,
 * uploads each one, and writes the uploaded network paths into formatInfo.value. The add tile
 * launches a gallery pick through the callback. ActivityResultHandler turns the result into a
 * local file path, appends an UploadModel to images, redraws, and calls compressAndUpload.
 * compressAndUpload shrinks files over maxSizeMb and starts the upload; its result updates the
 * model and the form value. The images list is the single source of truth, and refreshImages
 * rebuilds every tile from it after each change.
 */
package com.galrifen.fb.custom.input

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.drawable.GradientDrawable
import android.media.ExifInterface
import android.os.Environment
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.veltetor.videoplaymd.R
import com.galrifen.base.utils.CommonUtils
import com.galrifen.base.utils.FileUtils
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.fb.custom.net.FileUploader as LogUploader
import com.galrifen.fb.custom.pojo.FormInfo
import com.galrifen.fb.custom.pojo.UploadModel
import com.galrifen.fb.custom.widget.LableView
import com.galrifen.skin.content.res.SkinResources
import kotlinx.android.extensions.LayoutContainer
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.UUID

class ImageUploadHolder(
    private val parentView: ViewGroup, private val formatInfo: FormInfo,
    private val onImageListener: ImageCallback
) : LayoutContainer {

    /**
     * Inflated without attaching to parentView; the init block adds it, so the view is in the
     * parent once the holder is built.
     */
    override val containerView =
        LayoutInflater.from(parentView.context).inflate(
            R.layout.o1,
            parentView,
            false
        )!!

    /**
     * Host hooks. startUpload supplies an uploader for a local path. requestActivityResult
     * launches the intent and later calls the given callback with (requestCode, resultCode, data).
     */
    interface ImageCallback {
        fun startUpload(path: String): LogUploader
        fun requestActivityResult(
            intent: Intent?,
            requestCode: Int,
            callback: (Int, Int, Intent?) -> Unit
        )

        /**
         * 上传结束回调
         */
        fun onUploadResult(success: Boolean)
    }

    private val context = parentView.context

    /**
     * Size limit in megabytes of 1024*1024 bytes. A file above it is compressed, and a compressed
     * file still above it is rejected.
     */
    private val maxSizeMb = 3

    // 图片item宽高
    private var itemSize = 0

    /**
     * Order matches tile order, so an index here is also a child index in the thumbnail row.
     */
    private var images = mutableListOf<UploadModel>() // 当前已经选择的图片


    /**
     * Receives the gallery pick result and turns the chosen image into a local path before handing
     * it to the holder.
     */
    private class ActivityResultHandler(val holder: ImageUploadHolder) :
        (Int, Int, Intent?) -> Unit {
        override fun invoke(requestCode: Int, resultCode: Int, data: Intent?) {
            // Request code 1 is the one AddImageClickListener sends; any other code, a cancelled
            // pick or null data is ignored.
            if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
                data.data?.let {
                    val columns = arrayOf(MediaStore.Images.Media.DATA)
                    // Asks the content resolver for the file path column; use closes the cursor
                    // even when a step below throws.
                    holder.context.contentResolver.query(it, columns, null, null, null)?.use {
                        try {
                            it.moveToFirst()
                            // An empty cursor or a missing column makes this throw, which the
                            // catch below logs, and nothing is added.
                            val path = it.getString(it.getColumnIndex(columns[0]))
                            // 取不到路径时，把选择的图片拷贝到缓存目录
                            if (path == null) {
                                // With no file path, the stream is copied to a cache file with a
                                // random name so later steps can read it as a file.
                                val file =
                                    File(holder.context.cacheDir, "${UUID.randomUUID()}.png")
                                data.data?.let { d ->
                                    val ins = holder.context.contentResolver.openInputStream(d)
                                    val res =
                                        FileUtils.saveToFile(ins, file)
                                    if (res) {
                                        val uploadModel =
                                            UploadModel(file.absolutePath, true, null)
                                        // The model is added and shown before compression starts.
                                        // compressAndUpload drops this entry when
                                        // compression fails.
                                        holder.images.add(uploadModel)
                                        holder.refreshImages()
                                        holder.compressAndUpload(uploadModel)
                                    } else {
                                        CommonUtils.showToastShort(
                                            holder.context,
                                            R.string.j4
                                        )
                                    }
                                }
                            } else {
                                val uploadModel =
                                    UploadModel(path, true, null)
                                holder.images.add(uploadModel)
                                holder.refreshImages()
                                holder.compressAndUpload(uploadModel)
                            }
                        } catch (e: Exception) {
                            com.didiglobal.booster.instrument.c.logError("Feedback", "select image", e)
                            e.printStackTrace()
                        }
                    }
                }

            }
        }

    }

    /**
     * Adds the container, styles the image area, sets the label, sizes tiles once the width is
     * known, and installs the delete-by-touch handler.
     */
    init {
        parentView.addView(containerView)
        val imageLayout = containerView.findViewById<LinearLayout>(R.id.tj)
        val bgLayoutColor = SkinResources.getColor(context, R.color.divider)
        // The background is a rounded rectangle of the divider colour, and the corner radius is
        // only set when the 4dp conversion is not zero.
        val radius = com.didiglobal.booster.instrument.sharedpreferences.io.b.dpToPx(context, 4f)
        imageLayout.background = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setColor(bgLayoutColor)
            if (radius != 0) cornerRadius = radius.toFloat()
        }

        val label = containerView.findViewById<LableView>(R.id.as3)
        // A null label shows as empty, and only required == true marks the field required.
        label.setLabelText(formatInfo.label ?: "", formatInfo.required == true)

        containerView.findViewById<LinearLayout>(R.id.te).apply {
            // Posted so the row has been measured. Before this runs itemSize is 0, and tiles built
            // earlier have zero size.
            post {
                // 控件可能已不在布局中
                if (containerView.findViewById<LinearLayout>(R.id.te) == null) {
                    return@post
                }
                val margeSize = context.resources.getDimensionPixelOffset(R.dimen.p_)
                // Four tiles share the width with three gaps. For example, a width of 1000 with a
                // gap of 20 gives (1000 - 60) / 4 = 235. The row height is one tile plus one gap.
                itemSize = (this.width - margeSize * 3) / 4
                val params = this.layoutParams
                params.height = itemSize + context.resources.getDimensionPixelOffset(R.dimen.p_)
                this.requestLayout()
                this@ImageUploadHolder.refreshImages()
            }
        }
        // A tile is removed when both the press and the release land on the view with id p6 inside
        // any child of the row.
        containerView.findViewById<LinearLayout>(R.id.te).setOnTouchListener(object : View.OnTouchListener {
            var pressed = false

            var pressedIndex = 0

            // 判断触点是否落在某张图片上
            private fun hitImage(event: MotionEvent): Boolean {
                // Compares raw screen coordinates with each child's on-screen bounds, edges
                // included. The first matching child wins, and its index is kept in pressedIndex.
                val x = event.rawX
                val y = event.rawY
                val count: Int = containerView.findViewById<LinearLayout>(R.id.te).childCount
                var i = 0
                while (i < count) {
                    val image: ImageView? =
                        containerView.findViewById<LinearLayout>(R.id.te).getChildAt(i)
                            .findViewById(R.id.p6)
                    if (image != null) {
                        val location = IntArray(2)
                        image.getLocationOnScreen(location)
                        if (x >= location[0] && x <= location[0] + image.width && y >= location[1] && y <= location[1] + image.height) {
                            pressedIndex = i
                            pressed = true
                            return true
                        }
                    }
                    i++
                }
                return false
            }

            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                event?.let {
                    // A new press clears the old state. It consumes the event only on a hit, so
                    // later events of that gesture still reach this listener.
                    if (it.action == MotionEvent.ACTION_DOWN) {
                        pressed = false
                        pressedIndex = 0
                        if (hitImage(it)) return true
                    } else if (it.action == MotionEvent.ACTION_UP) {
                        // The release re-tests the hit, so the tile removed is the one under the
                        // finger at release. If the release misses, the touch is still consumed
                        // and nothing is removed.
                        if (pressed) {
                            if (hitImage(it)) {
                                removeImage(pressedIndex)
                                pressed = false
                                pressedIndex = 0
                            }
                            return true
                        }
                    }

                    return pressed
                }

                return pressed
            }

        })
    }

    /**
     * Keeps only models with a non-empty netPath, in list order, so images that are pending or
     * failed are left out of the form value.
     */
    fun getNetPaths(): List<String> {
        val paths = mutableListOf<String>()
        images.forEach {
            val np = it.netPath
            if (!it.netPath.isNullOrEmpty()) {
                np?.let { path -> paths.add(path) }
            }
        }
        return paths
    }

    /**
     * Indexes outside the list are ignored. After removal the tiles are rebuilt and the form value
     * is recomputed.
     */
    private fun removeImage(index: Int) {
        if (index >= images.size) return
        images.removeAt(index)
        refreshImages()
        formatInfo.value = getNetPaths()
    }

    /**
     * The index is fixed when the tile is built; refreshImages rebuilds every listener after each
     * change, which keeps it in step with images.
     */
    private class RemoveImageClickListener (val holder: ImageUploadHolder, val index: Int):View.OnClickListener {
        override fun onClick(v: View?) {
            holder.removeImage(index)
        }
    }

    /**
     * Opens the gallery picker with request code 1, which is the code ActivityResultHandler
     * accepts.
     */
    private class AddImageClickListener (var holder: ImageUploadHolder):View.OnClickListener {
        override fun onClick(v: View?) {
            val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            holder.onImageListener.requestActivityResult(intent, 1, ActivityResultHandler(holder))
        }
    }

    /**
     * Retrying runs compressAndUpload on the original path again, so large images are compressed a
     * second time.
     */
    private class RetryUploadClickListener(val holder: ImageUploadHolder, val uploadModel: UploadModel):View.OnClickListener {
        override fun onClick(v: View?) {
            holder.compressAndUpload(uploadModel)
        }
    }

    /**
     * Clears the row and rebuilds one tile per image, then the add tile and the count. It returns
     * early when the row view is not found.
     */
    private fun refreshImages() {
        if (containerView.findViewById<LinearLayout>(R.id.te) == null) return
        containerView.findViewById<LinearLayout>(R.id.te).removeAllViews()
        images.forEachIndexed { index, image ->
            // 加图片
            containerView.findViewById<LinearLayout>(R.id.te).apply {
                val inflater = LayoutInflater.from(context)
                val imageView =
                    inflater.inflate(R.layout.e9, this, false)
                val layoutParams = LinearLayout.LayoutParams(itemSize, itemSize)
                // Only tiles after the first get a leading gap.
                val margin = if (index > 0) {
                    resources.getDimensionPixelOffset(R.dimen.m_)
                } else {
                    0
                }
                layoutParams.marginStart = margin
                imageView.layoutParams = layoutParams
                // Every tile carries a delete listener on its p6 view, in addition to the touch
                // handler on the row.
                imageView.findViewById<ImageView>(R.id.p6).setOnClickListener(RemoveImageClickListener(this@ImageUploadHolder, index))

                imageView.findViewById<ImageView>(R.id.mp).apply {
                    Glide.with(context)
                        .load(image.path)
                        .apply(
                            RequestOptions()
                                .transform(
                                    CenterCrop(),
                                    RoundedCorners(
                                        resources.getDimensionPixelOffset(
                                            R.dimen.ed
                                        )
                                    )
                                )
                        )
                        .into(this)
                }

                // This overlay is hidden for a model marked successful. When it shows, a click
                // anywhere on the tile retries that model.
                imageView.findViewById<FrameLayout>(R.id.ki).apply {
                    if (image.isSuccess) {
                        this.visibility = View.GONE
                    } else {
                        this.visibility = View.VISIBLE
                        imageView.setOnClickListener(RetryUploadClickListener(this@ImageUploadHolder, image))
                    }
                }

                addView(imageView)
            }
        }

        // The add tile appears only while fewer than four images are held; its gap depends on
        // whether thumbnails are already in the row.
        if (images.size < 4) {
            // 加加号
            containerView.findViewById<LinearLayout>(R.id.te).apply {
                val inflater = LayoutInflater.from(context)
                val addView =
                    inflater.inflate(R.layout.e_, this, false)
                val layoutParams = LinearLayout.LayoutParams(itemSize, itemSize)
                val margin = if (childCount > 0) {
                    context.resources.getDimensionPixelOffset(R.dimen.m_)
                } else {
                    0
                }
                layoutParams.marginStart = margin
                addView.layoutParams = layoutParams
                addView?.setOnClickListener(AddImageClickListener(this@ImageUploadHolder))
                addView(addView)
            }
        }

        // Shows how many images are held, uploaded or not.
        containerView.findViewById<TextView>(R.id.aa8).apply {
            text = images.size.toString()
        }
    }

    // 压缩图片大小并上传
    private fun compressAndUpload(uploadModel: UploadModel) {
        // If the source file is gone, the method returns and the model stays in the list with no
        // upload.
        val srcFile = File(uploadModel.path)
        if (!srcFile.exists()) return

        // For example, 4,194,304 bytes is 4.0 MB, which is over 3, so the file is compressed. A
        // file of exactly 3 MB is uploaded as is.
        val needCompression = (srcFile.length().toDouble() / (1024 * 1024)) > maxSizeMb

        var compressedFile = srcFile
        if (needCompression) {
            val storePath = if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
                || !Environment.isExternalStorageRemovable()
            ) {
                context.externalCacheDir?.path ?: ""
            } else {
                context.cacheDir.path
            }
            val destPath = "$storePath/${UUID.randomUUID()}.jpg"
            val srcPath = srcFile.absolutePath
            // 按800x800计算采样率解码图片
            val options = BitmapFactory.Options()
            // This first pass reads only the image size and allocates no pixels.
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(srcPath, options)
            val height = options.outHeight
            val width = options.outWidth
            var sampleSize = 1
            // The sample factor aims at about 800 px using the smaller rounded ratio. For example,
            // 3000x2000 gives round(3.75)=4 and round(2.5)=3, so the factor is 3.
            if (height > 800 || width > 800) {
                val heightRatio = Math.round(height / 800f)
                val widthRatio = Math.round(width / 800f)
                sampleSize = Math.min(heightRatio, widthRatio)
            }
            options.inSampleSize = sampleSize
            options.inJustDecodeBounds = false
            // If decoding fails, this model is dropped and the tiles are redrawn without upload.
            var bitmap: Bitmap = BitmapFactory.decodeFile(srcPath, options) ?: run {
                images.removeAll { it === uploadModel }
                refreshImages()
                return
            }
            // 按EXIF方向旋转图片
            val degree = try {
                // The orientation is read from the source file. Only the 90, 180 and 270 rotations
                // are handled, and a read error counts as no rotation.
                when (ExifInterface(srcPath).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL
                )) {
                    ExifInterface.ORIENTATION_ROTATE_180 -> 180
                    ExifInterface.ORIENTATION_ROTATE_90 -> 90
                    ExifInterface.ORIENTATION_ROTATE_270 -> 270
                    else -> 0
                }
            } catch (e: IOException) {
                e.printStackTrace()
                0
            }
            // Rotation makes a new bitmap so the saved JPEG is upright without relying on EXIF.
            if (degree != 0) {
                val matrix = Matrix()
                matrix.postRotate(degree.toFloat())
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
            }
            val file = File(destPath)
            // 压缩后的本地路径，出错时为空
            var outputPath = ""
            try {
                // Creates the parent directories for a new file. An existing file is deleted, and
                // FileOutputStream then writes a fresh one.
                if (!file.exists()) {
                    file.parentFile.mkdirs()
                    file.createNewFile()
                } else {
                    file.delete()
                }
                // Fixed JPEG quality of 50. The result is checked against maxSizeMb again below.
                val quality = 50
                val outputStream = FileOutputStream(file)
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream)
                outputStream.close()
                outputPath = file.path
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // A write failure leaves outputPath empty. The entry for this model is then dropped
            // and nothing is uploaded.
            if (outputPath.isEmpty() && images.size > 0) {
                // 出错不用展示
                images.removeAll { it === uploadModel }
                refreshImages()
                return
            }
            compressedFile = File(outputPath)

            // Still over maxSizeMb after compression: this model's entry is dropped with a toast and
            // no upload starts.
            val finalNeedToCompress =
                (compressedFile.length().toDouble() / (1024 * 1024)) > maxSizeMb
            if (finalNeedToCompress) {
                if (images.size > 0) {
                    images.removeAll { it === uploadModel }
                }
                refreshImages()
                CommonUtils.showToastShort(context, R.string.qm)
                return
            }
        }

        // The upload starts from the compressed file when one was made, or else from the source
        // file. Start and result events are logged under feedback_page.
        val logUploader = onImageListener.startUpload(compressedFile.absolutePath)
        PublishHostLocator.getHostBuilder("feedback_page").put("act", "img")
            .put("result", "start").build()
        // On success the model gets its network path and is marked successful, and the form value
        // is rebuilt. On failure a toast is shown and the tile shows the retry overlay. The host
        // is told either way.
        logUploader.uploadLog { success ->
            PublishHostLocator.getHostBuilder("feedback_page").put("act", "img")
                .put("result", if (success) "suc" else "fail").build()
            onImageListener.onUploadResult(success)
            if (success) {
                uploadModel.netPath = logUploader.buildUploadPath()
                uploadModel.isSuccess = true
                formatInfo.value = getNetPaths()
                refreshImages()
            } else {
                // 上传失败，提示并显示失败状态
                CommonUtils.showToastShort(parentView.context, R.string.a2_)
                uploadModel.isSuccess = false
                refreshImages()
            }
            // 删除压缩过的文件
            if (needCompression && compressedFile.exists()) {
                compressedFile.delete()
            }
        }
    }
}
