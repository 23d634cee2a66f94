/*
 * A Room entity for the local cache table. Each row is keyed by a long time index and holds a JSON
 * string that may be null. Room reads and writes the public fields directly.
 */
package com.galrifen.statistics.db;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class LocalCache {
    @ColumnInfo(
            name = "time_index"
    )
    @PrimaryKey
    public long timeIndex;
    @ColumnInfo(
            name = "data_json"
    )
    public String dataJson;

    public LocalCache() {
    }

    public String getDataJson() {
        return this.dataJson;
    }

    public long getTimeIndex() {
        return this.timeIndex;
    }

    public void setDataJson(String dataJson) {
        this.dataJson = dataJson;
    }

    public void setTimeIndex(long timeIndex) {
        this.timeIndex = timeIndex;
    }
}
