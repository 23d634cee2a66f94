/*
 * Declares an audio host: playback of an AudioInfoBean or a file path in an activity, play mode
 * and playing-state queries, a play-state callback, and Boolean flows keyed by id or path.
 */
package com.galrifen.au.player.publish;

import androidx.appcompat.app.AppCompatActivity;

import com.galrifen.au.player.entity.AudioInfoBean;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public interface AudioHost {

    void startPlayback(AppCompatActivity activity, AudioInfoBean audioInfo);

    int getPlayMode();

    void observePlayState(Function1<? super Boolean, Unit> listener);

    kotlinx.coroutines.flow.Flow<Boolean> checkFavorite(String id, boolean isPath);

    kotlinx.coroutines.flow.Flow<Boolean> observeAudioExists(String path);

    void openAudioFile(String filePath, AppCompatActivity activity);

    boolean isPlaying();
}
