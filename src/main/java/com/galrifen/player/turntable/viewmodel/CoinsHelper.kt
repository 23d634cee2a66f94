/*
 * Stores invite data as encrypted JSON in a hidden file inside a folder named after the app on
 * external storage. getInviteInfo reads, decrypts and parses on the caller's thread and returns
 * null on any failure. setInviteInfo serializes, encrypts and writes on an IO coroutine, and
 * retries once after creating the parent directory if the file can't be opened.
 */
package com.galrifen.player.turntable.viewmodel

import android.content.Context
import android.util.Log
import com.google.gson.reflect.TypeToken
import com.galrifen.bs.CommonEnv
import com.galrifen.base.utils.JsonUtils
import com.galrifen.extfile.ExtFileHelper
import com.galrifen.feature.base.publish.crypto.CryptoHelper
import com.galrifen.player.coins.task.InviteInfoProvider
import com.galrifen.player.coins.task.InviteInfoProvider.DataInfo
import java.io.File
import java.io.FileNotFoundException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

object CoinsHelper : InviteInfoProvider {
    /**
     * The path is resolved on first access, and the app-named folder is created then if it is
     * missing.
     */
    val coinFile: File by lazy {
        val appContext: Context = CommonEnv.getContext()
        val rootDir = ExtFileHelper.externalStoragePath()
        val appName: String = appContext.applicationInfo.loadLabel(appContext.packageManager).toString()
        File(File(rootDir, appName).apply { if (!exists()) mkdirs() }, ".bf")
    }

    /**
     * The subclass captures DataInfo as a runtime generic type for Gson.
     */
    private class CoinTypeToken : TypeToken<DataInfo>()

    override fun getInviteInfo(): DataInfo? {
        return try {
            // A missing file or a decryption exception is caught by the outer handler, and a null
            // from decrypt skips parsing, so both give null.
            CryptoHelper.decrypt(coinFile.readText())?.let {
                try {
                    JsonUtils.gson.fromJson<DataInfo>(it, CoinTypeToken().type)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            }
        } catch (e: Throwable) {
            null
        }
    }

    override fun setInviteInfo(data: DataInfo) {
        // Each call launches on a new MainScope that is not tied to any lifecycle, and the caller
        // cannot wait for it, so a read right after may still see the older contents.
        MainScope().launch(Dispatchers.IO) {
            val coinInfo = JsonUtils.toJson(data)
            Log.d("CoinsHelper", "flushCoinInfo -> $coinInfo")
            try {
                coinFile.writeText(CryptoHelper.encrypt(coinInfo))
            } catch (e: Throwable) {
                // The parent directory may be missing: create it and write again
                if (e is FileNotFoundException) {
                    try {
                        with(coinFile) {
                            parentFile?.mkdirs()
                            writeText(CryptoHelper.encrypt(coinInfo))
                        }
                    } catch (e: Throwable) {
                    }
                }
            }
        }
    }
}
