/*
 * Reports storage capacity and usage in gigabytes, with used space computed as total minus free.
 * The external storage path gives one Storage flagged true. The storage volume paths give a list
 * of entries flagged false.
 */
package com.galrifen.player.utils

import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.galrifen.bs.CommonEnv
import com.galrifen.extfile.ExtFileHelper
import com.galrifen.md.utils.StoragePaths
import com.galrifen.pl.base.utils.getFreeStorageGb
import com.galrifen.pl.base.utils.getTotalStorageGb
import com.galrifen.player.ui.viewmodel.Storage
import java.io.File
import java.text.DecimalFormat

import kotlin.math.roundToInt
object StorageUtils {
    fun formatSize(size: Float, pattern: String): String {
        // Input is in gigabytes with decimal steps: 0.0005 becomes 500KB, 0.25 becomes 250M, and
        // 1.5 with pattern 0.0 becomes 1.5GB. Negative sizes fall into the KB branch.
        return if (size < 0.001f) {
            "${(size * 1000 * 1000).roundToInt()}KB"
        } else if (size < 1) {
            "${(size * 1000).roundToInt()}M"
        } else {
            "${DecimalFormat(pattern).format(size)}GB"
        }
    }

    fun getExternalStorage(): Storage {
        val path = ExtFileHelper.instance.externalStoragePath()
        val externalStoragePath = File(path)
        val totalStorageGb = getTotalStorageGb(externalStoragePath)
        return Storage(
            totalStorageGb,
            totalStorageGb - getFreeStorageGb(externalStoragePath), true, externalStoragePath.absolutePath
        )
    }

    fun getStorageList(): List<Storage> {
        val storageInfoList = mutableListOf<Storage>()
        // Each returned path becomes one entry, in the same order; no paths gives an empty list.
        val paths = StoragePaths.getStorageVolumePaths(CommonEnv.getContext(), 4)
        paths.forEach { path ->
            val storageFile = File(path)
            val totalStorageGb = getTotalStorageGb(storageFile)
            storageInfoList.add(
                Storage(
                    totalStorageGb,
                    totalStorageGb - getFreeStorageGb(storageFile),
                    false,
                    path
                )
            )
        }
        return storageInfoList
    }

}
