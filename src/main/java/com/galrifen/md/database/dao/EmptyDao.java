/*
 * Declares no queries; VideoCollectionDao implements it and supplies its own methods.
 */
package com.galrifen.md.database.dao;

import androidx.room.Dao;

@Dao
public interface EmptyDao {
}
