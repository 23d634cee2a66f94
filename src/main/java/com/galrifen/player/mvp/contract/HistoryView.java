/*
 * Loading-capable view that receives a list of VideoInfo history records.
 */
package com.galrifen.player.mvp.contract;

import com.galrifen.md.database.entity.video.VideoInfo;
import com.galrifen.player.mvp.LoadingView;

import java.util.List;

public interface HistoryView extends LoadingView {
    void setHistoryDatas(List<VideoInfo> list);
}
