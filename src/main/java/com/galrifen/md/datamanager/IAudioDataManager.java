/*
 * Joins the playlist and media management contracts into one interface for AudioInfo entries.
 */
package com.galrifen.md.datamanager;

import com.galrifen.md.database.entity.audio.AudioInfo;

public interface IAudioDataManager extends PlaylistDataManager<AudioInfo>, MediaDataManager<AudioInfo> {
}
