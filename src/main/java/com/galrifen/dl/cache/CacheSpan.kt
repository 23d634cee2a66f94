/*
 * Models one byte range of a task: a file-backed cache span, a download span inside a shared file,
 * or a hole with no file. Spans are built from file names on disk, as holes, by merging
 * overlapping download spans, or by renaming a cache file with a new timestamp. Each factory
 * returns a new span. Ordering, intersection and containment work on positionInTask and length. A
 * length of -1 marks an open-ended hole, which the range checks treat as one byte long.
 */
package com.galrifen.dl.cache

import com.galrifen.bs.CommonEnv
import com.galrifen.base.utils.CommonUtils
import com.galrifen.dl.db.DbCacheDlSpan
import java.io.File
import java.util.regex.Pattern

/**
 * a data structure which will hold the cache data and position
 */
class CacheSpan(
    val taskKey: String,
    val type: Int,
    val file: File?,
    val positionInFile: Long,
    val positionInTask: Long,
    val length: Long,
    val lastTouchTimestamp: Long,
    val isCache: Boolean
) : Comparable<CacheSpan> {

    /**
     * Set by CacheInitializer on spans loaded from database rows; it is not part of equals or
     * hashCode.
     */
    var dbSpan: DbCacheDlSpan? = null
    /**
     * Zero means the hash is not yet computed, so a hash that really sums to zero is recomputed on
     * each call.
     */
    var cachedHashCode: Int = 0

    companion object {
        const val SPAN_TYPE_HOLE = 0
        const val SPAN_TYPE_CACHE = 1
        const val SPAN_TYPE_DOWNLOAD = 2

        // Pattern of the form: <key>.<position>.<timestamp>.dat
        val SPAN_FILE_PATTERN: Pattern = Pattern.compile("(.+)\\.(\\d+)\\.(\\d+)\\.dat", Pattern.DOTALL)

        /**
         * Builds the name that fromFile parses back; for example, key k, position 4096 and
         * timestamp 55 give k.4096.55.dat.
         */
        fun getSpanFileName(taskKey: String, position: Long, timestamp: Long): String {
            return "${taskKey}" +
                "." +
                "${position}" +
                "." +
                "${timestamp}" +
                ".dat"
        }

        fun fromFile(file: File): CacheSpan? {
            val name = file.name
            if (!name.endsWith("dat") || !file.isFile || file.length() <= 0) {
                return null
            }
            // The key group is greedy and may contain dots: video.1.4096.55.dat yields key
            // video.1, position 4096 and timestamp 55, because backtracking leaves only the last
            // two numeric groups.
            val matcher = SPAN_FILE_PATTERN.matcher(name)
            if (!matcher.matches()) {
                return null
            }
            if (matcher.groupCount() == 3) {
                val length = file.length()
                val key = matcher.group(1)
                val position = matcher.group(2).toLong()
                val timestamp = matcher.group(3).toLong()
                // A cache file holds only its own span, so positionInFile is 0 and the length is
                // the file size.
                return CacheSpan(
                    key,
                    CacheSpan.SPAN_TYPE_CACHE,
                    file,
                    0,
                    position,
                    length,
                    timestamp,
                    true
                )
            }
            return null
        }

        fun createHole(taskKey: String, position: Long): CacheSpan {
            if (position < 0) {
                throw IllegalArgumentException("span position need >= 0")
            }
            return CacheSpan(
                taskKey,
                CacheSpan.SPAN_TYPE_HOLE,
                file = null,
                positionInFile = -1,
                positionInTask = position,
                length = -1,
                lastTouchTimestamp = System.currentTimeMillis(),
                isCache = false
            )
        }

        fun createHoleBefore(taskKey: String, position: Long, lastSpan: CacheSpan?): CacheSpan {
            check(lastSpan == null || lastSpan.positionInTask > position)
            // The hole runs up to the next span: position 100 with a next span at 300 gives length
            // 200; with no next span the length is -1.
            val holeLength = if (lastSpan != null) lastSpan.positionInTask - position else -1L
            return CacheSpan(
                taskKey,
                CacheSpan.SPAN_TYPE_HOLE,
                file = null,
                positionInFile = 0,
                positionInTask = position,
                length = holeLength,
                lastTouchTimestamp = System.currentTimeMillis(),
                isCache = false
            )
        }

        fun merge(span1: CacheSpan, span2: CacheSpan): CacheSpan {
            if (span1.type != span2.type || span2.type != CacheSpan.SPAN_TYPE_DOWNLOAD) {
                throw IllegalStateException("Just download type span can be merged")
            }
            if (span1.file != span2.file) {
                throw IllegalStateException("Diff file can't be merged")
            }
            // intersects compares task positions with inclusive ends, so spans that only touch,
            // such as one at task 0 with length 100 and one at task 100, can still be merged.
            if (!span1.intersects(span2)) {
                throw IllegalStateException("Not intersect span cannot be merged")
            }
            val span1End = span1.positionInFile + span1.length
            val span2End = span2.positionInFile + span2.length
            val targetStart = minOf(span1.positionInFile, span2.positionInFile)
            // The task start comes from whichever span starts earlier in the file, and span1 wins
            // ties. For example, file ranges 0..100 and 50..150 merge to positionInFile 0 with
            // length 150.
            val targetTaskStart = if (span1.positionInFile <= span2.positionInFile) {
                span1.positionInTask
            } else {
                span2.positionInTask
            }
            val targetEnd = maxOf(span1End, span2End)
            val targetLength = targetEnd - targetStart
            return CacheSpan(
                span1.taskKey, CacheSpan.SPAN_TYPE_DOWNLOAD, span1.file, targetStart, targetTaskStart,
                targetLength, System.currentTimeMillis(), true
            )
        }

        //rename the span file with the current timestamp
        fun renameWithTimestamp(span: CacheSpan): CacheSpan? {
            val spanFile = span.file
            check(spanFile != null && spanFile.exists()) { "renameSpanFile error! spanFile is null or not exists" }
            check(span.type == SPAN_TYPE_CACHE) { "only SPAN_TYPE_CACHE == span.type can" }
            // The new name keeps the task position but uses the current time, so the returned span
            // sorts after spans with older timestamps under SpanLastTouchComparator.
            val lastTimestamp = System.currentTimeMillis()
            val newCacheFile = File(
                spanFile.parentFile,
                getSpanFileName(span.taskKey, span.positionInTask, lastTimestamp)
            )
            val result = CommonUtils.renameCompat(
                spanFile,
                CommonEnv.getContext(),
                newCacheFile
            )
            // On rename failure the method returns null; on success the new span has the fresh
            // timestamp and no dbSpan.
            if (result) {
                return CacheSpan(
                    span.taskKey,
                    span.type, newCacheFile, span.positionInFile,
                    span.positionInTask, span.length, lastTimestamp,
                    span.isCache
                )
            }
            return null
        }
    }

    /**
     * Orders spans by task start, then by length: (start 0, length 10) < (0, 20) < (5, 1).
     */
    override fun compareTo(other: CacheSpan): Int {
        val startOffsetDiff = positionInTask - other.positionInTask
        if (startOffsetDiff == 0L) {
            return when {
                length < other.length -> -1
                length == other.length -> 0
                else -> 1
            }
        } else if (startOffsetDiff < 0) {
            return -1
        }
        return 1
    }

    /**
     * Timestamps and isCache are ignored, matching hashCode; when this span has no file, the files
     * are not compared.
     */
    override fun equals(other: Any?): Boolean {
        if (other is CacheSpan) {
            return taskKey == other.taskKey &&
                type == other.type &&
                positionInTask == other.positionInTask &&
                positionInFile == other.positionInFile &&
                length == other.length &&
                (file == null || file.absoluteFile == other.file?.absoluteFile)
        }
        return super.equals(other)
    }

    /**
     * Bounds are inclusive on both sides: a hole at 50 with length -1 counts as 50..51, so it
     * intersects a span at 0 with length 50.
     */
    fun intersects(cacheSpan: CacheSpan): Boolean {
        val makeUpLength = if (length == -1L) 1 else length
        val cacheSpendMakeUpLength = if (cacheSpan.length == -1L) 1 else cacheSpan.length
        return positionInTask <= cacheSpan.positionInTask && cacheSpan.positionInTask <= positionInTask + makeUpLength ||
            cacheSpan.positionInTask <= positionInTask && positionInTask <= cacheSpan.positionInTask + cacheSpendMakeUpLength
    }

    //start >= target.start && end <= target.end
    fun contains(cacheSpan: CacheSpan): Boolean {
        // An open-ended span contains nothing, while an open-ended argument counts as one byte: a
        // span covering 0..100 contains a hole at 99 but not one at 100.
        if (length == -1L) {
            return false
        }
        val cacheSpanMakeUpLength = if (cacheSpan.length == -1L) 1 else cacheSpan.length
        return cacheSpan.positionInTask >= positionInTask &&
            cacheSpan.positionInTask + cacheSpanMakeUpLength <= positionInTask + length
    }

    override fun hashCode(): Int {
        if (cachedHashCode == 0) {
            var result = taskKey.hashCode()
            result += type.hashCode()
            result += file?.absolutePath?.hashCode() ?: 0
            result += positionInTask.hashCode()
            result += positionInFile.hashCode()
            result += length.hashCode()
            cachedHashCode = result
        }
        return cachedHashCode
    }
}
