/*
 * Produces UI audio items from a list of AudioInfo, calling
 * UIAudioRepository.instance.toUIAudioInfo once per element in order. null in gives null out, and
 * an empty list gives an empty list. Accessed through the static INSTANCE.
 */
package com.galrifen.player.music.data;

import androidx.arch.core.util.Function;

import com.galrifen.md.database.entity.audio.AudioInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import kotlin.collections.CollectionsKt;

public final class AudioItemListMapper<I, O> implements Function<List<? extends AudioInfo>, List> {

    public static final AudioItemListMapper INSTANCE = new AudioItemListMapper();

    @Override
    public List apply(List<? extends AudioInfo> list) {
        List<? extends AudioInfo> audioInfos = list;
        UIAudioRepository uIAudioRepository = UIAudioRepository.instance;
        List arrayList = null;

        if (audioInfos != null) {
            // collectionSizeOrDefault returns the list's own size, for example 4 for four items,
            // so the 10 default never takes effect for a List input.
            Collection arrayList2 = new ArrayList(CollectionsKt.collectionSizeOrDefault(audioInfos, 10));
            for (AudioInfo audioInfo : list)

                arrayList2.add(UIAudioRepository.instance.toUIAudioInfo(audioInfo));

            arrayList = (List) arrayList2;
        }
        return arrayList;
    }

}
