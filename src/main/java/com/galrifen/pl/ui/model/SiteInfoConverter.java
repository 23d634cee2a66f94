/*
 * Room type converter that stores a SiteInfo column as a JSON string through Gson and reads it
 * back, giving null for null in both directions.
 */
package com.galrifen.pl.ui.model;

import android.graphics.Bitmap;

import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public final class SiteInfoConverter {
    /**
     * Each converter instance builds its own Gson, and it registers BitmapDeserializer for Bitmap
     * so that a SiteInfo holding a Bitmap field can be handled.
     */
    private final Gson gson = new GsonBuilder()
            .registerTypeAdapter(Bitmap.class, new BitmapDeserializer())
            .create();

    @TypeConverter
    public final String fromSiteInfo(final SiteInfo siteInfo) {
        return siteInfo != null ? gson.toJson(siteInfo) : null;
    }

    @TypeConverter
    public final SiteInfo toSiteInfo(final String json) {
        if (json == null) return null;
        // Malformed JSON makes Gson throw here instead of returning null.
        return gson.fromJson(json, SiteInfo.class);
    }
}
