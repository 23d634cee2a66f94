/*
 * Keeps storage-access-framework URIs as strings in the saf_uri preferences file under string
 * keys, and reads them back either as parsed URIs or as DocumentFile trees. Every access goes
 * through sp(), which loads the preferences on first use.
 */
package com.galrifen.feature.xscoped.fas

import android.content.SharedPreferences
import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import com.galrifen.bs.CommonEnv
import com.galrifen.base.sp.SharedPreferencesUtils
import com.galrifen.base.utils.CommonUtils

object SAFPermissionSaver {
    /**
     * Public, so it can be set directly; while it is null, sp() loads it on the next access.
     */
    var sharedPreferences: SharedPreferences? = null

    fun getAllPermissions(): Map<String, Uri> {
        val map = mutableMapOf<String, Uri>()
        val all = sp().all
            // Values that are not strings are skipped, and no check is made that the URI still
            // resolves.
            all.forEach { (k, p) ->
                if (p is String) {
                    val uri = Uri.parse(p)
                    map.put(k, uri)
                }
            }
        CommonUtils.logScopedInfo("SAFPermissionSaver allPermission  =  $map")

        return map
    }
    fun getAllDocumentFiles(): Map<String, DocumentFile> {
        val map = mutableMapOf<String, DocumentFile>()
        val editor = sp().edit()
        val all = sp().all
            all.forEach { (k, p) ->
                if (p is String) {
                    val file = DocumentFile.fromTreeUri(
                        CommonEnv.getContext(),
                        Uri.parse(p)
                    )
                    // Entries whose tree cannot be opened or no longer exists are removed from
                    // storage as they are found, so the returned map holds only existing trees.
                    if (file != null && file.exists()) {
                        map.put(k, file)
                    } else {
                        editor.remove(k).apply()
                    }
                }
            }
        editor.apply()
        CommonUtils.logScopedInfo("SAFPermissionSaver allPermission  =  $map")

        return map
    }

    fun sp(): SharedPreferences {
        if (sharedPreferences == null) {
            sharedPreferences = SharedPreferencesUtils.getSharedPreferences(CommonEnv.getContext(), "saf_uri")
        }
        return sharedPreferences!!
    }


}
