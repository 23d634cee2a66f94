package com.galrifen.md.datamanager;

import com.galrifen.md.database.entity.video.VideoInfo;

/**
 * Combines playlist and media operations, both typed to VideoInfo entries.
 */
public interface VideoDataManager2 extends PlaylistDataManager<VideoInfo>, MediaDataManager<VideoInfo> {
}
