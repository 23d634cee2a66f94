package com.galrifen.bwsr.db.entity

import android.graphics.Bitmap
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "browser_bookmark")
data class DBBookmark(@PrimaryKey(autoGenerate = true) var id: Long, var title: String?, var url: String?, var favicon: Bitmap?, var rank: Float)

@Entity(tableName = "browser_history")
data class DBHistory(@PrimaryKey(autoGenerate = true) var id: Long, var addTime: Long, var url: String?, var title: String?, var favicon: Bitmap?)

@Entity(tableName = "browser_most_visited")
data class DBMostVisited(@PrimaryKey(autoGenerate = true) var id: Long, var title: String?, var url: String?, var icon: Bitmap?, var visits: Long)

@Entity(tableName = "browser_search_history")
data class DBSearchHistory(@PrimaryKey(autoGenerate = true) var id: Long, var addTime: Long, var type: Int, var content: String?)

@Entity(tableName = "browser_tab")
data class DBBrowserTab(@PrimaryKey(autoGenerate = true) var id: Long, var url: String, var title: String, var favicon: Bitmap?, var history: ByteArray?, var parentId: Long?)

@Entity(tableName = "browser_shortcuts")
data class DBWebsiteShortcut(@PrimaryKey(autoGenerate = true) var id: Long, var favicon: Bitmap?, var title: String?, var url: String?, var type: Int)

@Entity(tableName = "js_update_record")
data class DBJsUpdateRecord(@PrimaryKey var id: String, var lastTime: Long, var type: String?)
