/*
 * Room row for one segment of a task: start position, length (default -1), ready length, a
 * timestamp taken at construction, a retry count and two extra strings.
 */
package com.galrifen.dl.db

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * The key spans task_key, position and ext_url, so one task may hold the same position once per
 * ext_url.
 */
@Entity(primaryKeys = ["task_key", "position", "ext_url"])
public data class DbTaskThread(
  @ColumnInfo(name = "task_key") @JvmField
  public val taskKey: String = "",
  @ColumnInfo(name = "position") @JvmField
  public val position: Long = 0,
  @ColumnInfo(name = "length") @JvmField
  public val length: Long = -1,
  @ColumnInfo(name = "ready_len") @JvmField
  public var readyLength: Long = 0,
  @ColumnInfo(name = "time") @JvmField
  public var time: Long = System.currentTimeMillis(),
  @ColumnInfo(name = "retry_count") @JvmField
  public var retryCount: Int = 0,
  @ColumnInfo(name = "ext_url") @JvmField
  public var extUrl: String = "",
  @ColumnInfo(name = "ext_filename") @JvmField
  public var extFilename: String = "",
)
