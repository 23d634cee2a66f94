package com.galrifen.bpl.utils;

import java.util.Locale;

public final class LanguageUtils {

    /**
     * The name of a track's language code in the device language, e.g. "eng" or "en" gives
     * "English". A null code gives null; an unknown code is returned as it is.
     */
    public static String getDisplayName(String language) {
        if (language == null) {
            return null;
        }
        return new Locale(language).getDisplayLanguage();
    }
}
