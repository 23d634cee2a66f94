/*
 * Process-wide static holder for a video list MediatorLiveData; it stays null until some code
 * assigns it.
 */
package com.galrifen.player.repository;

import androidx.lifecycle.MediatorLiveData;

import com.galrifen.player.bean.ui.VideoListItem;

import java.util.List;

public final class ListLiveDataHolder {
    public static MediatorLiveData<List<VideoListItem>> listLiveData;
}
