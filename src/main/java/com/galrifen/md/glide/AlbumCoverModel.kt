package com.galrifen.md.glide

/**
 * Glide model for an album cover, keyed by the album name.
 */
data class AlbumCoverModel(val name: String)
