/*
 * Declares a player host that is set up per activity with AudioPlayerParam, adds its controller
 * view to a container, reports the current audio and index, and can be released.
 */
package com.galrifen.au.player.publish;

import android.app.Activity;
import android.view.ViewGroup;

import com.galrifen.au.player.entity.AudioInfoBean;

import java.util.List;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface AudioPlayerHost {

    void initPlayer(Activity activity, AudioPlayerParam params);

    void addAudioControllerView(ViewGroup container);

    void release();

    AudioInfoBean getCurrentAudio();

    int getCurrentIndex();

    /**
     * Suspend-style signature: the Object return may be a suspension marker, with completion
     * delivered through the continuation.
     */
    Object saveAudioInfo(String id, String title, String path, Continuation<? super Unit> continuation);

    Object saveAudioEntries(List<Pair<Long, String>> entries, Continuation<? super Unit> continuation);
}
