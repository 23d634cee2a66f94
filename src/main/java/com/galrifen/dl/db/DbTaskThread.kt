package com.galrifen.dl.db

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * A row is identified by task_key, position and ext_url together, so one task can hold several
 * rows at distinct positions or URLs.
 */
@Entity(primaryKeys = ["task_key", "position", "ext_url"])
public data class DbTaskThread(
  @ColumnInfo(name = "task_key")
  public val taskKey: String = "",
  @ColumnInfo(name = "position")
  public val position: Long = 0,
  @ColumnInfo(name = "length")
  public val length: Long = -1,
  @ColumnInfo(name = "ready_len")
  public var readyLength: Long = 0,
  @ColumnInfo(name = "time")
  public var time: Long = System.currentTimeMillis(),
  @ColumnInfo(name = "retry_count")
  public var retryCount: Int = 0,
  @ColumnInfo(name = "ext_url")
  public var extUrl: String = "",
  @ColumnInfo(name = "ext_filename")
  public var extFilename: String = "",
)
