package com.galrifen.md.datamanager.impl

import androidx.lifecycle.MutableLiveData
import com.galrifen.md.database.entity.video.VideoInfo

// The search results of the video library (VideoDataManager.searchVideoList).
class SearchVideoListItem : MutableLiveData<List<VideoInfo>>()
