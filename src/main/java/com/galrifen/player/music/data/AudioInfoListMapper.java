/*
 * Converts a list of AudioInfo into UI items by calling toUIAudioInfo on
 * UIAudioRepository.instance for each element in order. A null input maps to null and an empty
 * list maps to an empty list. One shared INSTANCE serves every caller.
 */
package com.galrifen.player.music.data;

import androidx.arch.core.util.Function;

import com.galrifen.md.database.entity.audio.AudioInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import kotlin.collections.CollectionsKt;

public final class AudioInfoListMapper<I, O> implements Function<List<? extends AudioInfo>, List> {

    public static final AudioInfoListMapper INSTANCE = new AudioInfoListMapper();

    @Override
    public List apply(List<? extends AudioInfo> list) {
        List<? extends AudioInfo> audioInfos = list;
        UIAudioRepository repository = UIAudioRepository.instance;
        ArrayList arrayList = null;

        if (audioInfos != null) {
            // A List is always a Collection, so the presized capacity equals the input size; three
            // items presize to three, and the default of 10 is never used.
            Collection arrayList2 = new ArrayList(CollectionsKt.collectionSizeOrDefault(audioInfos, 10));
            for (AudioInfo audioInfo : list) {
                arrayList2.add(UIAudioRepository.instance.toUIAudioInfo(audioInfo));
            }
            arrayList = (ArrayList) arrayList2;
        }
        return arrayList;
    }

}
