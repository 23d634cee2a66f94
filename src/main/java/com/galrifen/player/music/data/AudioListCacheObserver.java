/*
 * Observer that stores each non-null list in UIAudioRepository's static playlists field and then
 * calls buildPlaylists on the instance; a null update changes nothing.
 */
package com.galrifen.player.music.data;

import androidx.lifecycle.Observer;

import java.util.List;

public final class AudioListCacheObserver<T> implements Observer<List> {

    public static final AudioListCacheObserver INSTANCE = new AudioListCacheObserver();

    @Override
    public void onChanged(List list) {
        List list2 = list;
        if (list2 != null) {
            UIAudioRepository uIAudioRepository = UIAudioRepository.instance;
            UIAudioRepository.playlists = list2;
            uIAudioRepository.buildPlaylists();
        }
    }
}
