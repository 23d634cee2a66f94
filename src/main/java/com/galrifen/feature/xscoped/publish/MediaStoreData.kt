/*
 * Pairs a file path with its optional MediaStore id and Uri.
 */
package com.galrifen.feature.xscoped.publish

import android.net.Uri

data class MediaStoreData(
    val path: String,
    val mediaId: Long?,
    val uri: Uri?
)
