package com.galrifen.dl.db

import androidx.room.TypeConverter
import com.galrifen.base.utils.JsonUtils
import com.galrifen.dl.publish.DownloadUrl

class DownloadUrlConverter {
    @TypeConverter
    fun parseDownloadUrl(value: String): DownloadUrl {
        // Check if it looks like JSON
        if (value.startsWith("{") && value.endsWith("}")) {
            // A value wrapped in braces that fails JSON parsing is still split on '|', so
            // malformed JSON never throws here.
            return try {
                // Try to parse as JSON (New format)
                JsonUtils.fromJson(value, DownloadUrl::class.java)
            } catch (e: Exception) {
                // Fallback to legacy parsing if JSON parsing fails but it looked like JSON
                parsePipeSeparated(value)
            }
        }

        // Handle Legacy format: url|audioUrl
        return parsePipeSeparated(value)
    }

    fun parsePipeSeparated(value: String): DownloadUrl {
        val parts = value.split("|")
        val videoUrl = parts[0]
        // Only the first two segments are used; a value with no '|' gives a null audio URL.
        val audioUrl = if (parts.size > 1) parts[1] else null
        return DownloadUrl(videoUrl, audioUrl)
    }

}
