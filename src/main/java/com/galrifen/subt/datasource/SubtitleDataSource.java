package com.galrifen.subt.datasource;

import com.galrifen.subt.language.SubLanguage;
import com.galrifen.subt.model.OSubtitle;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

// Subtitle data source abstraction; results are delivered through the callback.
public interface SubtitleDataSource {
    /**
     * The callback takes the subtitle list and a Boolean and returns Unit, so Kotlin lambdas can
     * be passed.
     */
    void fetchSubtitles(
            String hash,
            List<SubLanguage> languages,
            Function2<? super List<OSubtitle>, ? super Boolean, Unit> callback
    );
}
