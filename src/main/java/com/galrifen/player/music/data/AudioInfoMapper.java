/*
 * Turns each AudioInfo in a list into its UI form via toUIAudioInfo on the shared
 * UIAudioRepository.instance, preserving order. A null list yields null and an empty list yields
 * an empty one. Used through the single INSTANCE.
 */
package com.galrifen.player.music.data;

import androidx.arch.core.util.Function;

import com.galrifen.md.database.entity.audio.AudioInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import kotlin.collections.CollectionsKt;

public final class AudioInfoMapper<I, O> implements Function<List<? extends AudioInfo>, List> {

    public static final AudioInfoMapper INSTANCE = new AudioInfoMapper();

    @Override
    public List apply(List<? extends AudioInfo> list) {
        List<? extends AudioInfo> audioInfos = list;
        UIAudioRepository uIAudioRepository = UIAudioRepository.instance;
        List arrayList = null;

        if (audioInfos != null) {
            // Presized to the input's size because any List is a Collection; two items give
            // capacity two, and 10 is only a fallback that is never reached here.
            Collection arrayList2 = new ArrayList(CollectionsKt.collectionSizeOrDefault(audioInfos, 10));
            for (AudioInfo audioInfo : list)
                arrayList2.add(UIAudioRepository.instance.toUIAudioInfo(audioInfo));

            arrayList = (List) arrayList2;
        }
        return arrayList;
    }
}
