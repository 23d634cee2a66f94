package com.galrifen.md.glide

/**
 * Glide model for the cover embedded in an audio file; equal paths share a cached cover.
 */
data class MusicCoverModel(val path: String)
