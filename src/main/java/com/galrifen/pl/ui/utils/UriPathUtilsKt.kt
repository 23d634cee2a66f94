/*
 * Resolves a content or file Uri to a readable absolute file path, and tests strings for a set of
 * scheme prefixes. getPathFromUri first treats the authority as a FileProvider. It finds the
 * owning package's providers and reflectively asks FileProvider's path strategy for the backing
 * File. If that yields nothing, it falls back to reading the /proc link of an opened descriptor,
 * or on older releases to a fixed external-storage folder. Any non-empty result must then open for
 * reading, or null is returned.
 */
@file:JvmName("UriPathUtilsKt")

package com.galrifen.pl.ui.utils

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.system.Os
import android.system.OsConstants
import android.util.Log
import androidx.core.content.FileProvider
import com.didiglobal.booster.instrument.c
import java.io.File
import java.io.FileInputStream
import java.lang.reflect.Method

/**
 * Get file path from uri when passed special uri like:
 * content://com.android.providers.downloads.documents/document/7
 * file:///storage/emulated/0/xxx.mp4
 * Get file path from provider when fileProvider was defined
 * support provider in current package and other modules
 */
fun getPathFromUri(context: Context?, uri: Uri?): String? {
    // Null inputs return null before any package or resolver lookup.
    if (context == null || uri == null) return null
    var resultPath: String? = null
    try {
        // The package name is taken as the text before the last dot, for example
        // "com.a.b.provider" gives "com.a.b". An authority without a dot, or a failed lookup at
        // 37, 54 or 55, returns null at once and skips the descriptor fallback below.
        val packageEnd = uri.authority?.contains(".") ?: false
        if (!packageEnd) return null
        var packsageInfo = try {
            context.packageManager.getPackageInfo(
                uri.authority?.substring(0, uri.authority!!.lastIndexOf(".")) ?: return null,
                PackageManager.GET_PROVIDERS
            )
        } catch (e: Exception) {
            // The fallback runs when the derived name is not an installed package. The first
            // installed package whose name occurs anywhere inside the authority is used.
            val installedPackages = context.packageManager.getInstalledPackages(0)
            var found: PackageInfo? = null
            for (packageInfo in installedPackages) {
                if (uri.authority?.contains(packageInfo.packageName) == true) {
                    found = context.packageManager.getPackageInfo(
                        packageInfo.packageName,
                        PackageManager.GET_PROVIDERS
                    )
                    break
                }
            }
            found
        }
        if (packsageInfo == null) return null
        val providerInfos = packsageInfo.providers ?: return null
        for (providerInfo in providerInfos) {
            // Only a provider whose authority equals the Uri's authority exactly is resolved.
            if (uri.authority == providerInfo.authority) {
                // A missing or renamed private member throws here. The outer catch then leaves
                // resultPath null, so the descriptor fallback still runs.
                val getPathStrategy: Method = FileProvider::class.java.getDeclaredMethod(
                    "getPathStrategy",
                    Context::class.java,
                    String::class.java
                )
                getPathStrategy.isAccessible = true
                // getPathStrategy is static, so the receiver is null. It is built with this app's
                // context but the other package's authority.
                val invoke: Any? = getPathStrategy.invoke(null, context, uri.authority)
                if (invoke != null) {
                    val PathStrategyStringClass: String =
                        FileProvider::class.java.name + "\$PathStrategy"
                    val PathStrategy: Class<*> = Class.forName(PathStrategyStringClass)
                    val getFileForUri: Method =
                        PathStrategy.getDeclaredMethod("getFileForUri", Uri::class.java)
                    getFileForUri.isAccessible = true
                    val invoke1: Any? = getFileForUri.invoke(invoke, uri)
                    if (invoke1 is File) {
                        // A non-existent file does not set resultPath, but the package-name
                        // rewrite below is still tried.
                        if (invoke1.exists()) {
                            resultPath = invoke1.absolutePath
                        }
                        val filePath = invoke1.absolutePath
                        val applicationContext = context.applicationContext
                        val packageName = applicationContext.packageName
                        // The first occurrence of this app's package name is swapped for the
                        // provider's package. For example, "/data/user/0/com.mine/files/a.mp4"
                        // becomes "/data/user/0/com.other/files/a.mp4" when the provider belongs
                        // to "com.other". It replaces the earlier result only if that file exists.
                        if (filePath != null && filePath.contains(packageName)) {
                            val contains = filePath.indexOf(packageName)
                            val split1 = filePath.substring(0, contains)
                            val split2 = filePath.substring(contains + packageName.length)
                            val newPath = split1 + providerInfo.packageName + split2
                            if (File(newPath).exists()) {
                                resultPath = newPath
                            }
                        }
                    }
                }
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
        Log.e("VideoUtil", "getPathFromUri error=${e}")
    }
    // Reached when the provider route found no file or threw.
    if (resultPath.isNullOrEmpty()) {
        resultPath = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                val parcelFileDescriptor: ParcelFileDescriptor? =
                    context.contentResolver.openFileDescriptor(uri, "r")
                if (parcelFileDescriptor != null) {
                    // The /proc/self/fd/<n> symlink names the file behind the descriptor. The
                    // descriptor is closed once the link is read.
                    val resolved = Os.readlink("/proc/self/fd/" + parcelFileDescriptor.fd)
                    parcelFileDescriptor.close()
                    // Only regular files are accepted, so pipes, sockets and similar targets give
                    // null.
                    if (OsConstants.S_ISREG(Os.stat(resolved).st_mode)) {
                        resolved
                    } else {
                        null
                    }
                } else {
                    null
                }
            } catch (e: Exception) {
                c.logError("UriPathUtils", e.message)
                null
            }
        } else {
            // Before Lollipop, only the first row's display name is used, joined to a fixed folder
            // under external storage. Whether that file exists is settled by the read check at
            // 134.
            context.contentResolver.query(uri, null, null, null, null)?.use { it.run {
                if (moveToFirst()) {
                    val displayName = this.getString(this.getColumnIndex("_display_name"))
                    close()
                    File(
                        Environment.getExternalStorageDirectory(),
                        "WhatsApp/Media/WhatsApp Video/$displayName"
                    ).absolutePath
                } else {
                    null
                }
            } }
        }
    }
    if (!resultPath.isNullOrEmpty()) {
        try {
            // Opening and closing a stream proves the path is readable now. A missing file or
            // denied access returns null instead of an unusable path.
            FileInputStream(File(resultPath)).close()
        } catch (e: Exception) {
            return null
        }
    }
    return resultPath
}

/**
 * True only for a non-empty string beginning with one of the listed prefixes. Because "http" is
 * also a prefix of "https" and "httpproxy", either of those matches at the "http" test.
 */
fun String?.isLocalPath(): Boolean {
    if (this.isNullOrEmpty()) return false
    return startsWith("async")
            || startsWith("bluray")
            || startsWith("cache")
            || startsWith("concat")
            || startsWith("crypto")
            || startsWith("data")
            || startsWith("ftp")
            || startsWith("gopher")
            || startsWith("hls")
            || startsWith("http")
            || startsWith("httpproxy")
            || startsWith("https")
            || startsWith("mmsh")
            || startsWith("mmst")
            || startsWith("pipe")
            || startsWith("rtp")
            || startsWith("srtp")
            || startsWith("subfile")
            || startsWith("tcp")
            || startsWith("tls")
            || startsWith("udp")
            || startsWith("udplite")
            || startsWith("unix")
            || startsWith("rtmp")
            || startsWith("rtmpe")
            || startsWith("rtmps")
            || startsWith("rtmpt")
            || startsWith("rtmpte")
}
