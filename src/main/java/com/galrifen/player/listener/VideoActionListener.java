/*
 * Callbacks for closing and for play or more actions on a video; the more action also receives a
 * View.
 */
package com.galrifen.player.listener;

import android.view.View;

import com.galrifen.md.database.entity.video.VideoInfo;

public interface VideoActionListener {

    void onClose();

    void onVideoPlay(VideoInfo videoInfo);

    void onVideoMore(VideoInfo videoInfo, View v);
}
