/*
 * Holds a VideoCollectionInfo record together with a path string.
 */
package com.galrifen.md.migrate

import com.galrifen.md.database.entity.video.VideoCollectionInfo

data class MigrateVideoCollection(val path: String,
                                  val collection: VideoCollectionInfo)
