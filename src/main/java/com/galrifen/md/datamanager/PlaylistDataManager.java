/*
 * Declares playlist operations over FileInfo entries, with the name lookup shaped as a Kotlin
 * suspend function.
 */
package com.galrifen.md.datamanager;

import com.galrifen.md.database.entity.FileInfo;
import com.galrifen.md.database.entity.Playlist;

import java.util.List;

import kotlin.coroutines.Continuation;

public interface PlaylistDataManager<T extends FileInfo> {
    /**
     * As with any suspend function called from Java, the result is either the Playlist or the
     * coroutine suspension marker.
     */
    Object getPlaylistByName(String name, Continuation<? super Playlist> continuation);

    List<T> addToPlaylist(Playlist playlist, List<T> list);
}
