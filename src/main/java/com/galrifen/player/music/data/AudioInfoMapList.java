/*
 * Maps a list of AudioInfo element by element through UIAudioRepository.instance.toUIAudioInfo and
 * keeps the order. Null input returns null, while an empty list returns a new empty list. Callers
 * share the static INSTANCE.
 */
package com.galrifen.player.music.data;

import androidx.arch.core.util.Function;

import com.galrifen.md.database.entity.audio.AudioInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import kotlin.collections.CollectionsKt;

public final class AudioInfoMapList<I, O> implements Function<List<? extends AudioInfo>, List> {

    public static final AudioInfoMapList INSTANCE = new AudioInfoMapList<>();

    @Override
    public List apply(List<? extends AudioInfo> list) {
        List<? extends AudioInfo> audioInfos = list;
        UIAudioRepository uIAudioRepository = UIAudioRepository.instance;
        ArrayList arrayList = null;

        if (audioInfos != null) {
            // The capacity is taken from the input's size, since a List is a Collection; five
            // items presize to five, and the fallback of 10 does not apply.
            Collection arrayList2 = new ArrayList(CollectionsKt.collectionSizeOrDefault(audioInfos, 10));
            for (AudioInfo audioInfo : list)
                arrayList2.add(UIAudioRepository.instance.toUIAudioInfo(audioInfo));
            arrayList = (ArrayList) arrayList2;
        }
        return arrayList;
    }
}
