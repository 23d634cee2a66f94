/*
 * Declares the Room database for the ActionRecord table and exposes one shared, lazily built
 * instance.
 */
package com.galrifen.localstat

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.galrifen.bs.AppGlobals

@Database(entities = [ActionRecord::class], version = 1)
abstract class LocalStatDatabase : RoomDatabase() {
    abstract fun actionRecordDao(): ActionRecordDao

    companion object {
        /**
         * Built once, on first access, from the global app context, with the database file named
         * local_statistics.
         */
        val db by lazy {
            Room.databaseBuilder(
                AppGlobals.context,
                LocalStatDatabase::class.java, "local_statistics"
            ).build()
        }
    }
}
