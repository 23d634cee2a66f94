/*
 * Room type converters store a map from strings to string lists as JSON text and rebuild it when
 * reading. @JvmStatic lets Room call them without an instance, and each call creates its own Gson.
 */
package com.galrifen.pl.ui.model

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class SubtitleTranslateConverter {
    companion object {
        @JvmStatic
        @TypeConverter
        fun converterTranslateLangMap(map: HashMap<String,List<String>>): String {
            val gson = Gson()
            return gson.toJson(map)
        }

        @JvmStatic
        @TypeConverter
        fun getTranslateLangMap(json: String): HashMap<String,List<String>> {
            val gson = Gson()
            // The anonymous TypeToken subclass keeps the full generic type at runtime, so Gson can
            // rebuild the nested map and its lists.
            val type = object : TypeToken<HashMap<String,List<String>>>(){}.type
            return gson.fromJson(json,type)
        }
    }
}
