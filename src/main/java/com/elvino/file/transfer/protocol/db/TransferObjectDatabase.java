/*
 * Room database at schema version 1 with the TransferObject and ShareItObject entities;
 * TransferObjectDatabase_Impl extends it and builds each DAO.
 */
package com.elvino.file.transfer.protocol.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.elvino.file.transfer.protocol.ShareItObject;
import com.elvino.file.transfer.protocol.TransferObject;

@Database(entities = {TransferObject.class, ShareItObject.class}, version = 1)
public abstract class TransferObjectDatabase extends RoomDatabase {
    public abstract TransferObjectDao transferObjectDao();
    public abstract ShareItObjectDao shareItObjectDao();
}
