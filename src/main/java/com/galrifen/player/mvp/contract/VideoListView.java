package com.galrifen.player.mvp.contract;

/**
 * Folder detail list whose video sort can be set from outside.
 */
public interface VideoListView extends FolderDetailView {
    void setAllVideoSortType(int sortType, boolean isDesc);
}
