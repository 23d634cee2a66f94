package com.galrifen.md.utils

import android.text.TextUtils
import com.bumptech.glide.Glide
import com.galrifen.bs.AppGlobals
import com.galrifen.md.database.entity.Playlist
import com.galrifen.md.glide.MusicCoverModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object AudioCoverHelper {
    // Takes the cover from the first audio that has one, or clears it when none does.
    suspend fun updatePlaylistCoverIfNeed(playlist: Playlist) {
        // Skips the fixed collection playlist id, any cover containing "custom_cover", and any
        // playlist whose audio list is null.
        if (playlist.id == "collection_audio_palylist_id" || playlist.audioList == null || (!TextUtils.isEmpty(playlist.cover) && playlist.cover.contains(
                "custom_cover"
            ))
        )
            return
        playlist.audioList!!.forEach {
            if (hasCover(it.path ?: "")) {
                playlist.cover = it.path!!
                // Returns from the whole function at the first hit, so the clearing below never
                // runs.
                return@updatePlaylistCoverIfNeed
            }
        }
        playlist.cover = ""
    }

    // Blocking Glide load, so it runs off the main thread.
    private suspend fun hasCover(path: String) = withContext(Dispatchers.IO) {
        try {
            Glide.with(AppGlobals.context).asDrawable()
                .load(MusicCoverModel(path))
                .submit(100, 100)
                .get() != null
        } catch (e: Exception) {
            // Any load failure counts as having no cover.
            false
        }
    }
}
