/*
 * Room row in translate_language_model keyed by languageCode. The defaults give Room a no-argument
 * constructor.
 */
package com.galrifen.pl.ui.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "translate_language_model")
data class LanguageModel(
    @PrimaryKey var languageCode: String = "",
    var languageName: String = "",
    var languageLocalName: String = "",
    var timestamp: Long = 0
)
