/*
 * Maps each PublishType to a MediaStore collection Uri and to column names. From API 29,
 * collections are built per volume with getContentUri. Below API 29, the fixed
 * EXTERNAL_CONTENT_URI constants are used, and Downloads has no such constant.
 * getContentUriForPath picks the volume from the path's leading segment and otherwise falls back
 * to getExternalContentUri.
 */
package com.galrifen.feature.xscoped.publish

import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import androidx.annotation.RequiresApi
import com.galrifen.bs.AppGlobals
import java.io.File

fun getExternalContentUri(mediaType: PublishType): Uri {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        when(mediaType){
            PublishType.VIDEO -> MediaStore.Video.Media.getContentUri(
                MediaStore.VOLUME_EXTERNAL_PRIMARY
            )
            PublishType.AUDIO -> MediaStore.Audio.Media.getContentUri(
                MediaStore.VOLUME_EXTERNAL_PRIMARY)
            PublishType.IMAGE -> MediaStore.Images.Media.getContentUri(
                MediaStore.VOLUME_EXTERNAL_PRIMARY)
            PublishType.DOWNLOADS -> MediaStore.Downloads.getContentUri(
                MediaStore.VOLUME_EXTERNAL_PRIMARY)
        }
    } else {
        when(mediaType){
            PublishType.VIDEO -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            PublishType.AUDIO -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
            PublishType.IMAGE -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            // Downloads has no collection before API 29, so this throws. getContentUriForPath
            // forwards here below API 29, so it throws for Downloads too.
            PublishType.DOWNLOADS -> {
                throw IllegalArgumentException("MediaStore.Downloads can't use before API level 29")
            }
        }
    }


}

/**
 * Every type maps to DISPLAY_NAME because the when has only an else branch.
 */
fun PublishType.getDisplayNameColumn(): String {
    return when(this){
        else->{
            MediaStore.MediaColumns.DISPLAY_NAME
        }
    }
}

/**
 * IS_PENDING exists only from API 29, hence the annotation.
 */
@RequiresApi(Build.VERSION_CODES.Q)
fun PublishType.isPendingColumn(): String {
    return when(this){
        else->{
            MediaStore.MediaColumns.IS_PENDING
        }
    }
}

fun getContentUriForPath(path: String, mediaType: PublishType): Uri {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
        return getExternalContentUri(mediaType)
    }
    val volumeNames = MediaStore.getExternalVolumeNames(AppGlobals.context)
    volumeNames.forEach { volumeName ->
        if (path.startsWith("${File.separator}${volumeName}${File.separator}")) {
            return when(mediaType){
                PublishType.VIDEO -> MediaStore.Video.Media.getContentUri(
                    volumeName)
                PublishType.AUDIO -> MediaStore.Audio.Media.getContentUri(
                    volumeName)
                PublishType.IMAGE -> MediaStore.Images.Media.getContentUri(
                    volumeName)
                PublishType.DOWNLOADS -> MediaStore.Downloads.getContentUri(
                    volumeName)
            }
        }
    }
    // No volume prefix matched, so the primary external collection is used.
    return getExternalContentUri(mediaType)
}
