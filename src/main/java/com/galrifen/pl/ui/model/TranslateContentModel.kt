/*
 * Room row in translate_content_model keyed by id. The registered converter stores
 * translateLangMap as a single JSON string column next to a timestamp.
 */
package com.galrifen.pl.ui.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters

@Entity(tableName = "translate_content_model")
@TypeConverters(SubtitleTranslateConverter::class)
data class TranslateContentModel(
    @PrimaryKey var id: String = "",
    var translateLangMap: HashMap<String,List<String>> = HashMap(),
    var timestamp: Long = 0
)
