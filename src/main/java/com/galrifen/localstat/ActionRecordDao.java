/*
 * Room DAO contract: look up an ActionRecord by action, or insert one.
 */
package com.galrifen.localstat;

import androidx.room.Dao;

@Dao
public interface ActionRecordDao {
    ActionRecord findByAction(String action);

    void insert(ActionRecord record);
}
