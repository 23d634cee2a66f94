/*
 * Sets the video repository's excludedPaths to the observed ignore paths, lowercased in the
 * English locale; a null value gives an empty list.
 */
package com.galrifen.md.repository

import androidx.lifecycle.Observer
import com.galrifen.md.database.entity.IgnorePath
import java.util.Locale

class IgnorePathObserver<T>(val holder: VideoRepository) : Observer<T> {
    override fun onChanged(it: T) {
        holder.excludedPaths = (it as List<IgnorePath>?)?.map { it.path.lowercase(Locale.ENGLISH)
        } ?: emptyList<String>()
    }
}
