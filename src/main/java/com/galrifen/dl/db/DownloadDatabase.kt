/*
 * Defines the Room database for download state at schema version 5, its step-by-step migrations
 * and a per-name instance cache. open resolves a database name, builds the database once with all
 * migrations registered, and returns that same instance on later calls with the same name. The
 * migrations to versions 2, 3 and 5 only add nullable columns or recreate a table, and they log
 * SQL errors instead of throwing. The step to version 4 rebuilds DbTaskThread and carries its rows
 * over through a JSON backup file.
 */
package com.galrifen.dl.db

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.galrifen.bs.CommonEnv
import com.galrifen.base.utils.CommonUtils
import com.galrifen.base.utils.GsonUtils
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

@Database(entities = [DbCacheDlSpan::class, DbTaskThread::class, DbMetadataInfo::class, DbDownloadInfo::class, DbBtResumeData::class], version = 5)
abstract class DownloadDatabase : RoomDatabase() {
    companion object {
        /**
         * Adds the nullable download_source column; a failure, such as the column already
         * existing, is logged and the upgrade continues.
         */
        private val migrate_1_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                try {
                    database.execSQL("ALTER TABLE DbDownloadInfo ADD COLUMN `download_source` TEXT")
                } catch (e: Exception) {
                    com.didiglobal.booster.instrument.c.logError("DownloadDatabase", "migrate_1_2 error", e)
                }
            }
        }

        private val migrate_2_3 = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                try {
                    database.execSQL("ALTER TABLE DbDownloadInfo ADD COLUMN `referrer` TEXT")
                } catch (e: Exception) {
                    com.didiglobal.booster.instrument.c.logError("DownloadDatabase", "migrate_2_3 error", e)
                }
                // Kept in a separate try from the referrer column, so one failure does not skip
                // the other; dropping the table discards any stored resume data.
                try {
                    database.execSQL("DROP TABLE IF EXISTS DbBtResumeData")
                    database.execSQL("CREATE TABLE IF NOT EXISTS DbBtResumeData (`task_key` TEXT NOT NULL, `resume_data` BLOB NOT NULL, PRIMARY KEY(`task_key`))")
                } catch (e: Exception) {
                    com.didiglobal.booster.instrument.c.logError("DownloadDatabase", "migrate_2_3 error", e)
                }
            }
        }

        /**
         * Rebuilds DbTaskThread to add ext_url and ext_filename and to widen the primary key to
         * task_key, position and ext_url, since SQLite cannot change a primary key in place.
         */
        private val migrate_3_4 = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                val tasks = mutableListOf<DbTaskThread>()
                val downloadPath = CommonEnv.getContext().filesDir
                if (!downloadPath.exists()) {
                    downloadPath.mkdirs()
                }
                // Named by the hash of the database path, so databases at different paths keep
                // separate backups; if the file is left from an earlier run, its rows are used
                // instead of the table, which may already have been dropped.
                val tmpFile = File(downloadPath, "DbTaskThread_${database.path.hashCode()}.backup")
                if (tmpFile.exists()) {
                    val tmpList = GsonUtils.parseJsonList(tmpFile.readText(), DbTaskThread::class.java)
                    tasks.addAll(tmpList)
                } else {
                    database.query("SELECT * FROM DbTaskThread").use {
                        val taskKeyIndex = it.getColumnIndexOrThrow("task_key")
                        val posIndex = it.getColumnIndexOrThrow("position")
                        val lengthIndex = it.getColumnIndexOrThrow("length")
                        val readyLengthIndex = it.getColumnIndexOrThrow("ready_len")
                        val timeIndex = it.getColumnIndexOrThrow("time")
                        val retryCountIndex = it.getColumnIndexOrThrow("retry_count")

                        while (it.moveToNext()) {
                            val taskKey = it.getString(taskKeyIndex)
                            val pos = it.getLong(posIndex)
                            val len = it.getLong(lengthIndex)
                            val readyLen = it.getLong(readyLengthIndex)
                            val time = it.getLong(timeIndex)
                            val retryCount = it.getInt(retryCountIndex)
                            // Existing rows get empty strings for the two new columns, so each old
                            // row maps to one row under the new key.
                            tasks.add(DbTaskThread(taskKey, pos, len, readyLen, time, retryCount, "", ""))
                        }
                    }

                    if (tasks.isNotEmpty()) {
                        // The backup is written before the table is dropped.
                        tmpFile.writeText(GsonUtils.toJson(tasks))
                    }
                }


                database.execSQL("DROP TABLE IF EXISTS DbTaskThread")
                database.execSQL("CREATE TABLE IF NOT EXISTS `DbTaskThread` (`task_key` TEXT NOT NULL, `position` INTEGER NOT NULL, `length` INTEGER NOT NULL, `ready_len` INTEGER NOT NULL, `time` INTEGER NOT NULL, `retry_count` INTEGER NOT NULL, `ext_url` TEXT NOT NULL, `ext_filename` TEXT NOT NULL, PRIMARY KEY(`task_key`, `position`, `ext_url`))")

                // Rows are written back in one transaction; INSERT OR REPLACE keeps the last of
                // any rows that collide on the new key.
                if (tasks.isNotEmpty()) {
                    try {
                        database.beginTransaction()
                        val statement = database.compileStatement("INSERT OR REPLACE INTO `DbTaskThread` (`task_key`,`position`,`length`,`ready_len`,`time`,`retry_count`, `ext_url`, `ext_filename`) VALUES (?,?,?,?,?,?,?,?)")
                        tasks.forEach {
                            statement.bindString(1, it.taskKey)
                            statement.bindLong(2, it.position)
                            statement.bindLong(3, it.length)
                            statement.bindLong(4, it.readyLength)
                            statement.bindLong(5, it.time)
                            statement.bindLong(6, it.retryCount.toLong())
                            statement.bindString(7, it.extUrl)
                            statement.bindString(8, it.extFilename)

                            statement.executeInsert()
                        }

                        database.setTransactionSuccessful()
                    } finally {
                        database.endTransaction()
                    }
                }

                // The backup is removed only after the inserts finish; an exception before this
                // line leaves it in place for the next attempt.
                if (tmpFile.exists()) {
                    tmpFile.delete()
                }
            }
        }

        /**
         * Adds a nullable limit_bytes_per_sec column, logging instead of failing on error.
         */
        private val migrate_4_5 = object : Migration(4, 5) {
            override fun migrate(database: SupportSQLiteDatabase) {
                try {
                    database.execSQL("ALTER TABLE DbDownloadInfo ADD COLUMN `limit_bytes_per_sec` INTEGER")
                } catch (e: Exception) {
                    com.didiglobal.booster.instrument.c.logError("DownloadDatabase", "migrate_4_5 error", e)
                }
            }
        }

        /**
         * Maps each database name to its built instance; it is accessed only inside the
         * synchronized open.
         */
        private val dbMap = hashMapOf<String, DownloadDatabase>()

        /**
         * Example: open(File("/a/dl")) creates /a/dl if it is missing and uses the name
         * /a/dl/download_database, while open() uses the bare name download_database; a repeat
         * call with either name returns the cached instance instead of building another.
         */
        @Synchronized
        fun open(downloadPath: File? = null): DownloadDatabase {
            val name = if (downloadPath != null) {
                if (!downloadPath.exists()) {
                    CommonUtils.mkdirsCompat(downloadPath, CommonEnv.getContext())
                }
                File(downloadPath, "download_database").path ?: "download_database"
            } else {
                "download_database"
            }

            return dbMap.getOrPut(name) {
                Room.databaseBuilder(CommonEnv.getContext(), DownloadDatabase::class.java, name)
                    .addMigrations(migrate_1_2, migrate_2_3, migrate_3_4, migrate_4_5)
                    .build()
            }
        }
    }

    /**
     * Room generates the implementations of these DAO accessors.
     */
    abstract fun cacheDlSpanDao(): CacheDlSpanDao
    abstract fun taskThreadDao(): TaskThreadDao
    abstract fun metadataInfoDao(): MetadataInfoDao
    abstract fun downloadInfoDao(): DownloadInfoDao
    abstract fun dbBtResumeDataDao(): BtResumeDataDao
}
