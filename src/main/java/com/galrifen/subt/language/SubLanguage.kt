/*
 * Mutable record of one subtitle language, which Gson fills from the bundled language list.
 */
package com.galrifen.subt.language

data class SubLanguage(
        var idSubLanguage: String,
        var iso639: String,
        var languageName: String,
        var uploadEnabled: Boolean,
        var webEnabled: Boolean
)
