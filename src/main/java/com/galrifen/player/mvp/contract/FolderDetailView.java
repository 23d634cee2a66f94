/*
 * View showing VideoListItem rows that also hosts fragments and reports its folder name, playlist
 * id, data source and external flag.
 */
package com.galrifen.player.mvp.contract;

import com.galrifen.player.bean.ui.VideoListItem;
import com.galrifen.player.mvp.ListView;

public interface FolderDetailView extends ListView<VideoListItem>, FragmentHostView {
    String getFolderName();

    String getPlaylistId();

    int getVideoDataSouce();

    boolean isExternal();
}
