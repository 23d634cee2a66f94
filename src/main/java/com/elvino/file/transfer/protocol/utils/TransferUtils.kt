/*
 * Shared helpers for the transfer protocol: formatting address bytes as dotted text, turning icons
 * into PNG bytes, finding a LAN address, sizing files and storage, and resolving where received
 * files are saved. The save location lives in three object fields. getSavePath fills them from
 * SharedPrefs on first use, and rewrites them along with their stored values when the folder is
 * unusable. getCategoryDir builds its folders under whatever path getSavePath settles on.
 */
package com.elvino.file.transfer.protocol.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.AdaptiveIconDrawable
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.text.TextUtils
import com.galrifen.bs.AppGlobals
import com.galrifen.base.utils.CommonUtils
import com.elvino.common.SharedPrefs
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.NetworkInterface
import java.text.DecimalFormat

object TransferUtils {

    /**
     * Empty until getSavePath loads or defaults it; an empty value is what triggers that load.
     */
    internal var savePath = ""
    /**
     * Label shown for the save location, not a filesystem path; the default comes from
     * getInternalSharePath.
     */
    var displayPath = ""
    /**
     * Mirrors the stored save_on_sdcard flag; getSavePath only ever resets it to 0.
     */
    var saveOnSdcard = 0

    fun toIpString(bytes: ByteArray): String {
        var ipString: String = ""
        bytes.forEach {
            ipString += "${it.toUByte().toInt()}."
        }
        return ipString.substring(0, ipString.length - 1)
    }

    /**
     * The JvmName gives this extension its own JVM method name, since its parameter list matches
     * the member below.
     */
    @JvmName("drawableToPngExt") fun Drawable?.drawableToPng() = drawableToPng(this)

    /**
     * Returns null for any drawable that is neither a BitmapDrawable nor, from API 26, an
     * AdaptiveIconDrawable. PNG is lossless, so the quality value 100 has no effect.
     */
    fun drawableToPng(drawable: Drawable?): ByteArray? {
        if (drawable is BitmapDrawable) {
            val b = (drawable as BitmapDrawable).bitmap
            val baos = ByteArrayOutputStream()
            b.compress(Bitmap.CompressFormat.PNG, 100, baos)
            return baos.toByteArray()
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && drawable is AdaptiveIconDrawable) {
            val layerDrawable = LayerDrawable(
                arrayOf(
                    drawable.background,
                    drawable.foreground
                )
            )
            // Sized from the layered drawable's intrinsic dimensions; the drawable is then
            // stretched over the whole canvas, background under foreground.
            val pic = Bitmap.createBitmap(
                layerDrawable.intrinsicWidth,
                layerDrawable.intrinsicHeight,
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(pic)
            layerDrawable.setBounds(0, 0, canvas.width, canvas.height)
            layerDrawable.draw(canvas)
            val baos = ByteArrayOutputStream()
            pic.compress(Bitmap.CompressFormat.PNG, 100, baos)
            return baos.toByteArray()
        }
        return null
    }

    /**
     * Returns the first site-local address whose text starts with 192.168 but not 192.168.43, so
     * 10.x and 172.16.x addresses are passed over. Any exception ends in null.
     */
    fun getLocalIpAddress(): String? {
        try {
            val networkInterfaces = NetworkInterface.getNetworkInterfaces()
            if (networkInterfaces != null) {
                while (networkInterfaces.hasMoreElements()) {
                    val intf: NetworkInterface = networkInterfaces.nextElement() ?: continue
                    val enumIpAddr = intf.inetAddresses ?: continue
                    while (enumIpAddr.hasMoreElements()) {
                        val inetAddress: InetAddress = enumIpAddr.nextElement() ?: continue
                        if (inetAddress.isSiteLocalAddress) {
                            val ip = inetAddress.hostAddress ?: ""
                            if (ip.startsWith("192.168") && !ip.startsWith("192.168.43")) {
                                return ip
                            }
                        }
                    }
                }
            }
        } catch (e: java.lang.Exception) {
        }
        return null
    }

    /**
     * 转换文件大小
     */
    fun formatFileSize(file: File): String {
        val fileS = file.length()
        // Always two decimals and no forced leading zero: 1536 bytes gives 1.5, so "1.50KB", and
        // 500 bytes gives "500.00BT".
        val df = DecimalFormat("#.00")
        // Missing and non-regular files report "0BT", and directories report an empty string,
        // before the length is used.
        return if (!file.exists()) {
            "0BT"
        } else if (file.isDirectory) {
            ""
        } else if (!file.isFile) {
            "0BT"
        } else if (fileS < 1024) {
            df.format(fileS.toDouble()) + "BT"
        } else if (fileS < 1048576) {
            df.format(fileS.toDouble() / 1024) + "KB"
        } else if (fileS < 1073741824) {
            df.format(fileS.toDouble() / 1048576) + "MB"
        } else {
            df.format(fileS.toDouble() / 1073741824) + "GB"
        }
    }

    /**
     * Maps 0 to 3 to image, video, music and app; any other value, negatives included, lands in
     * "file". Missing folders are created.
     */
    fun getCategoryDir(cate: Int): File {
        val typeDir = when (cate) {
            0 -> {
                "image"
            }
            1 -> {
                "video"
            }
            2 -> {
                "music"
            }
            3 -> {
                "app"
            }
            else -> {
                "file"
            }
        }
        val file = File(getSavePath())
        if (!file.exists()) {
            file.mkdirs()
        }

        val dir = File(file.absolutePath + File.separator + typeDir)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return dir
    }

    fun getInternalSharePath(): String {
        return "Internal Storage" + File.separator + "share"
    }

    /**
     * From API 30, an unwritable public share folder is replaced by the app's private
     * filesDir/share; earlier versions always get the public path.
     */
    fun getExternalSharePath(): String {
        var path = Environment.getExternalStorageDirectory().absolutePath + File.separator + "share"
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!CommonUtils.canWriteFile(path)) {
                path = AppGlobals.context.filesDir.absolutePath + File.separator + "share"
            }
        }
        return path
    }

    /**
     * Reads the three fields from SharedPrefs only while savePath is empty, seeding defaults when
     * nothing is stored. Each call then creates the folder. If the folder is not writable or
     * needsAllFilesAccess() is true, all three fields are reset and committed synchronously to the
     * "spfile" preferences.
     */
    fun getSavePath(): String {
        if (TextUtils.isEmpty(savePath)) {
            savePath = SharedPrefs.getString("save_path", "") ?: ""

            displayPath = SharedPrefs.getString("display_save_path", "") ?: ""
            saveOnSdcard = SharedPrefs.getInt("save_on_sdcard", 0)
            if (TextUtils.isEmpty(savePath)) {
                savePath = getExternalSharePath()
                SharedPrefs.putString("save_path", savePath)
                displayPath = getInternalSharePath()
                SharedPrefs.putString("display_save_path", displayPath)
                saveOnSdcard = 0
                SharedPrefs.putInt("save_on_sdcard", 0)
            }
        }
        val file = File(savePath)
        if (!file.exists()) {
            file.mkdirs()
        }
        if (!file.canWrite() || CommonUtils.needsAllFilesAccess()) {
            savePath = getExternalSharePath()
            com.elvino.common.CommonUtils.getApplication()
                .getSharedPreferences(
                    "spfile", Context.MODE_PRIVATE
                )
                .edit()
                .putString("save_path", savePath)
                .commit()
            displayPath = getInternalSharePath()
            com.elvino.common.CommonUtils.getApplication()
                .getSharedPreferences(
                    "spfile", Context.MODE_PRIVATE
                )
                .edit()
                .putString("display_save_path", displayPath)
                .commit()
            saveOnSdcard = 0
            com.elvino.common.CommonUtils.getApplication()
                .getSharedPreferences(
                    "spfile", Context.MODE_PRIVATE
                )
                .edit()
                .putInt("save_on_sdcard", 0)
                .commit()
        }
        return savePath
    }

    /**
     * Available blocks times block size, e.g. 1000 blocks of 4096 bytes give 4,096,000; -1 when
     * external storage is not mounted.
     */
    fun getAvailableStorageSize(): Long {
        return if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            val sdcardDir = Environment.getExternalStorageDirectory()
            val sf = StatFs(sdcardDir.path)
            val blockSize = sf.blockSizeLong
            val blockCount = sf.blockCountLong
            val availCount = sf.availableBlocksLong
            availCount * blockSize
        } else {
            -1
        }
    }
}
fun ByteArray.toIpString() = TransferUtils.toIpString(this)
