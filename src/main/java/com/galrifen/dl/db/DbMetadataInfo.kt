/*
 * Room table row keyed by task key, holding a URL stored in the redirect_url column, content
 * length and type, and an optional string map converted through StringMapConverter.
 */
package com.galrifen.dl.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters

@Entity
@TypeConverters(value = [(StringMapConverter::class)])
class DbMetadataInfo(
  @PrimaryKey
  @ColumnInfo(name = "task_key")
  public val taskKey: String,
  @ColumnInfo(name = "redirect_url")
  public var actualUrl: String,
  @ColumnInfo(name = "content_length")
  public var contentLength: Long,
  @ColumnInfo(name = "content_type")
  public var contentType: String,
  @ColumnInfo(name = "ext")
  public var ext: Map<String, String>?,
)
