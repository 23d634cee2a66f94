/*
 * Builds small PNG thumbnails for transfer objects and stores some of them on disk.
 * createThumbnail picks a source by the object's type code: getApkIcon for type 3, the delegate's
 * badge for types 0 and 1, and for type 2 a default image that is replaced by a decoded image file
 * when one is found. Only the type 2 branch writes its bytes to the path from getThumbnailPath,
 * attaches that file to the object and asks the send view model to refresh. clearCacheImages
 * deletes the same path, because the path depends only on the sender id and the source path.
 */
package com.elvino.file.transfer.protocol

import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.veltetor.videoplaymd.R
import com.galrifen.bs.CommonEnv as ElviNoCommonUtils
import com.elvino.file.transfer.controller.TransferFacade as TransferController
import com.elvino.file.transfer.protocol.utils.TransferUtils
import com.elvino.file.transfer.protocol.utils.TransferUtils.drawableToPng
import com.elvino.file.transfer.protocol.viewmodel.UserProfileViewModel
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.security.MessageDigest
import java.util.Collections
import java.util.concurrent.Executors
import kotlinx.coroutines.asCoroutineDispatcher

object ThumbnailRepository {

    var TAG = "ThumbnailRepository"

    var userProfileViewModel: UserProfileViewModel? = null

    /**
     * A coroutine dispatcher backed by a fixed pool of three threads, so at most three tasks
     * dispatched on it run at once; nothing here closes it.
     */
    val thumbnailDispatcher =
        Executors.newFixedThreadPool(3).asCoroutineDispatcher()

    /**
     * Single calls are synchronized on the list, but iterating over it needs a manual synchronized
     * block on the list itself.
     */
    internal val pendingThumbnails: MutableList<String> = Collections.synchronizedList(ArrayList())

    /**
     * Reads the package name from the archive, then loads the icon of an installed package with
     * that name. getPackageInfo throws when no such package is installed; that is caught and leads
     * to the delegate's loadIcon fallback. Returns null if both fail or if no delegate is set.
     */
    fun getApkIcon(archiveFilePath: String): Drawable? {
        var drawable: Drawable? = null
        val mPackManager = ElviNoCommonUtils.getContext().packageManager
        val info = mPackManager.getPackageArchiveInfo(archiveFilePath, PackageManager.GET_ACTIVITIES)
        val pkgName = info?.packageName
        if (!pkgName.isNullOrBlank()) {
            try {
                val pm: PackageManager = ElviNoCommonUtils.getContext().packageManager
                val pi = pm.getPackageInfo(pkgName, 0)
                drawable = pi?.applicationInfo?.loadIcon(pm)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        if(drawable == null){
            drawable = TransferController.delegate?.loadIcon(
                ElviNoCommonUtils.getContext(), archiveFilePath,
                b.dpToPx(
                    ElviNoCommonUtils.getContext(),
                    48f
                ),
                b.dpToPx(
                    ElviNoCommonUtils.getContext(),
                    48f
                )
            )
        }
        return drawable
    }

    fun clearCacheImages(transferObject: TransferObject) {
        File(getThumbnailPath(transferObject)).delete()
    }

    /**
     * Returns the save path, then /thumbnail/, then 32 hex characters; this method does not create
     * the directory.
     */
    fun getThumbnailPath(transferObject: TransferObject):String{
        val thumbnailDir = "${File("${File(TransferUtils.getSavePath()).absolutePath}${File.separator}thumbnail").absolutePath}${File.separator}"
        // File name is the lowercase hex MD5 of sender id and source path
        val bytes = "${transferObject.fromSid}${transferObject.fromPath}".toByteArray(Charsets.UTF_8)
        val md5 = MessageDigest.getInstance("MD5")
        md5.update(bytes, 0, bytes.size)
        val hexValue = StringBuilder()
        for (byte in md5.digest()) {
            // Masking maps a signed byte to 0..255, so -1 becomes 255 and is written as ff.
            val value = byte.toInt() and 0xff
            // Pads single-digit values so every byte takes two characters: 10 gives 0a rather than
            // a.
            if (value < 16) {
                hexValue.append("0")
            }
            hexValue.append(Integer.toHexString(value))
        }
        return "$thumbnailDir$hexValue"
    }

    /**
     * Returns PNG bytes, or null for an unknown type code or when loading fails; errors are
     * printed, not thrown.
     */
    fun createThumbnail(transferObject: TransferObject): ByteArray? {
        var bitmapInBytes: ByteArray? = null
        if(transferObject.type == 3) {
            // Catches Throwable here, which is wider than the Exception catches in the badge
            // branches.
            bitmapInBytes = try {
                getApkIcon(transferObject.fromPath).drawableToPng()
            }catch (err: Throwable){
                err.printStackTrace()
                null
            }
        }else if(transferObject.type == 0) {
            try {
                    bitmapInBytes =
                        TransferController.delegate?.loadBadge(
                            ElviNoCommonUtils.getContext(),
                            transferObject.fromPath,
                            b.dpToPx(
                                ElviNoCommonUtils.getContext(),
                                48f
                            ),
                            b.dpToPx(
                                ElviNoCommonUtils.getContext(),
                                48f
                            )
                        ).drawableToPng()
                } catch (err: Exception) {
                    err.printStackTrace()
                }
        }else if(transferObject.type == 1) {
            try {
                bitmapInBytes = TransferController.delegate?.loadBadge(
                    ElviNoCommonUtils.getContext(),
                    transferObject.fromPath,
                    b.dpToPx(
                        ElviNoCommonUtils.getContext(),
                        48f
                    ),
                    b.dpToPx(
                        ElviNoCommonUtils.getContext(),
                        48f
                    )
                ).drawableToPng()
            }catch (err: Exception){
                err.printStackTrace()
            }
        }else if(transferObject.type == 2){
            bitmapInBytes = ContextCompat.getDrawable(
                ElviNoCommonUtils.getContext(),
                R.mipmap.ic_default_thumbnail
            ).drawableToPng()
            // The delegate's result is used as an image file path; a missing delegate or a null
            // result becomes empty, which keeps the default image.
            var thumbnail: String? = TransferController.delegate?.resolveLabel(transferObject.objectJson) ?: ""
            if (thumbnail?.isNotBlank() == true) {
                // decodeFile yields null for an unreadable file, which again leaves the default
                // bytes in place.
                BitmapFactory.decodeFile(thumbnail)?.let {
                    val outputStream = ByteArrayOutputStream()
                    // PNG is lossless, so the quality argument of 100 has no effect.
                    it.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
                    bitmapInBytes = outputStream.toByteArray()
                }
            }
            bitmapInBytes?.let{
                val thumbnailPath = getThumbnailPath(transferObject)
                File(thumbnailPath).let{file->
                    if(!file.exists()){
                        // The parent directories must exist before createNewFile, or it throws
                        // IOException.
                        file.parentFile?.mkdirs()
                        file.createNewFile()
                    }
                    FileOutputStream(file).use{ fos ->
                        fos.write(it)
                        fos.flush()
                        fos.close()
                    }
                    // Set before freshUI so that the refreshed UI can find the written file.
                    transferObject.thumbnailFile = file
                    FileTransferManager.sendProfileViewModel.freshUI()
                }
            }
        }
        return bitmapInBytes
    }
}
