/*
 * Shows a playlist's name as the fragment toolbar title and keeps the stored title field in step
 * with it.
 */
package com.galrifen.player.ui.fragment

import com.galrifen.md.database.entity.Playlist

class PlaylistTitleLambda(private val holder: FragmentHolder): (Playlist) -> Unit{
    override fun invoke(it: Playlist) {
        holder.fragment.toolBarTitle = it.name
        holder.fragment.toolBar.title = holder.fragment.toolBarTitle
    }
}
