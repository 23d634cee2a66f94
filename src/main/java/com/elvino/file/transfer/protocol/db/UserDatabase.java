package com.elvino.file.transfer.protocol.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

/**
 * Room database at version 1 holding the User entity with one DAO.
 */
@Database(entities = User.class, version = 1)
public abstract class UserDatabase extends RoomDatabase {
    public abstract UserDao userDao();
}
