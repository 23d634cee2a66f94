package com.galrifen.bwsr.pojo

import android.graphics.Bitmap
import com.galrifen.bwsr.db.entity.DBBookmark
import com.galrifen.bwsr.db.entity.DBHistory
import com.galrifen.bwsr.db.entity.DBSearchHistory

data class Bookmark(var id: Long = 0, var url: String?, var title: String?, var logo: Bitmap?, var rank: Float = 0f) {
    fun toEntity() = DBBookmark(id, title, url, logo, rank)

    fun toDBBookmark() = toEntity()
}

data class History(var id: Long = 0, var addTime: Long, var url: String?, var title: String?, var logo: Bitmap?) {
    fun toEntity() = DBHistory(id, addTime, url, title, logo)
}

data class MostVisited(var id: Long = 0, var url: String?, var title: String?, var logo: Bitmap?, var visits: Long)

data class SearchHistory(var id: Long = 0, var addTime: Long, var contentType: Int, var searchContent: String?) {
    fun toEntity() = DBSearchHistory(id, addTime, contentType, searchContent)
}
