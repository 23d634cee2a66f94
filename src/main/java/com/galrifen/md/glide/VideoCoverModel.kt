/*
 * Value object naming a path. Data class equality makes equal paths give equal cache keys.
 */
package com.galrifen.md.glide

data class VideoCoverModel(val path: String)
