package com.galrifen.tl.translator.multi

/**
 * The order of sourceData is kept in the request. toString prints the full source text.
 */
data class MultiTransData constructor(
        //from language
        val fromLang: String,
        //to language
        val toLang: String,
        //data to translate
        val sourceData: List<String>,
        //package name
        var fromPkgName: String
) {

    override fun toString(): String {
        return "MultiTransData(fromLang=$fromLang, toLang=$toLang, sourceData=$sourceData, fromPkgName=$fromPkgName)"
    }

}
