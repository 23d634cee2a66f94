/*
 * A Room database that holds only the LocalCache table at schema version 1 and is exposed as one
 * shared instance per process. The instance is built in the holder's static initializer, so the
 * database file is opened from StatsCore's context on the first getInstance call. JVM class
 * initialization keeps this to a single build, even when several threads race.
 */
package com.galrifen.statistics.db;

import android.os.ConditionVariable;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.galrifen.statistics.StatsCore;

@Database(entities = {LocalCache.class}, version = 1)
public abstract class StatisticsDataBase extends RoomDatabase {
    public abstract LocalCacheDao localCacheDao();

    public static final class InstanceHolder {
        public static StatisticsDataBase instance;

        static {
            // Reading the field makes sure StatsCore is initialized first.
            ConditionVariable initLock = StatsCore.initLock;
            StatisticsDataBase.InstanceHolder.instance = Room.databaseBuilder(StatsCore.InstanceHolder.instance.context, StatisticsDataBase.class, "statistics.db").build();
        }
    }

    public static StatisticsDataBase getInstance() {
        return InstanceHolder.instance;
    }
}
