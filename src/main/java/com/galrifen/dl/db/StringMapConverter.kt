package com.galrifen.dl.db

import androidx.room.TypeConverter
import com.galrifen.base.utils.GsonUtils

/**
 * Room converter for the ext column of DbMetadataInfo: the map is stored as its Gson JSON text.
 */
class StringMapConverter {
    @TypeConverter
    fun fromMap(value: Map<String, String>?): String? = GsonUtils.gson.toJson(value)

    @TypeConverter
    fun toMap(value: String?): Map<String, String>? = GsonUtils.gson.fromJson(value, StringMapTypeToken().type)
}
