/*
 * Joins the playlist and media management contracts into one interface for VideoInfo entries.
 */
package com.galrifen.md.datamanager;

import com.galrifen.md.database.entity.video.VideoInfo;

public interface IVideoDataManager extends PlaylistDataManager<VideoInfo>, MediaDataManager<VideoInfo> {
}
