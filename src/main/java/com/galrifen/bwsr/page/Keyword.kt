/*
 * Gson-mapped keyword entry with a name, the keyword text and a priority; fields missing from the
 * JSON keep their defaults of null and 0.
 */
package com.galrifen.bwsr.page

import com.google.gson.annotations.SerializedName

data class Keyword(

        @field:SerializedName("name")
        val name: String? = null,

        @field:SerializedName("keyword")
        val keyword: String? = null,

        @field:SerializedName("priority")
        val priority: Int = 0
)
