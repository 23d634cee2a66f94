package com.galrifen.subt.language;

import java.util.List;

import kotlin.collections.EmptyList;

// Process-wide holder for the list of supported subtitle languages; empty until assigned.
public final class SubLanguages {
    public static final SubLanguages INSTANCE = new SubLanguages();
    /**
     * Starts as Kotlin's shared empty list, which cannot be added to, so assign a new list.
     */
    public static List<SubLanguage> languages = EmptyList.INSTANCE;
}
