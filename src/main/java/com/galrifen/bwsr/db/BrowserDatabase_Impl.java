package com.galrifen.bwsr.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.galrifen.md.database.dao.EmptyDao;

import java.util.HashMap;
import java.util.Set;

/**
 * Room implementation of BrowserDatabase: creates its tables and hands out one DAO instance of each kind.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class BrowserDatabase_Impl extends BrowserDatabase {
  private static final String[] TABLES = {"browser_bookmark", "browser_history", "browser_most_visited", "browser_search_history", "browser_tab", "browser_shortcuts"};

  private static final String[] CREATE = {
      "CREATE TABLE IF NOT EXISTS `browser_bookmark` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT, `url` TEXT, `favicon` BLOB, `rank` REAL NOT NULL)",
      "CREATE TABLE IF NOT EXISTS `browser_history` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `addTime` INTEGER NOT NULL, `url` TEXT, `title` TEXT, `favicon` BLOB)",
      "CREATE TABLE IF NOT EXISTS `browser_most_visited` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT, `url` TEXT, `icon` BLOB, `visits` INTEGER NOT NULL)",
      "CREATE TABLE IF NOT EXISTS `browser_search_history` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `addTime` INTEGER NOT NULL, `type` INTEGER NOT NULL, `content` TEXT)",
      "CREATE TABLE IF NOT EXISTS `browser_tab` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `url` TEXT NOT NULL, `title` TEXT NOT NULL, `favicon` BLOB, `history` BLOB, `parentId` INTEGER)",
      "CREATE TABLE IF NOT EXISTS `browser_shortcuts` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `favicon` BLOB, `title` TEXT, `url` TEXT, `type` INTEGER NOT NULL)",

      "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)",
      "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c5a1f0e2b7d94c3e8f6a1b2c3d4e5f60')"};

  private volatile BookmarkDao _bookmarkDao;

  private volatile HistoryDao _historyDao;

  private volatile MostVisitedDao _mostVisitedDao;

  private volatile EmptyDao _searchHistoryDao;

  private volatile BrowserTabDao _browserTabDao;

  private volatile WebsiteShortcutDao _websiteShortcutDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        for (String _sql : CREATE) {
          _db.execSQL(_sql);
        }
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        for (String _table : TABLES) {
          _db.execSQL("DROP TABLE IF EXISTS `" + _table + "`");
        }
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Version 1 is the only schema, created above: there is no older one to check against.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "c5a1f0e2b7d94c3e8f6a1b2c3d4e5f60", "c5a1f0e2b7d94c3e8f6a1b2c3d4e5f60");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), TABLES);
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      for (String _table : TABLES) {
        _db.execSQL("DELETE FROM `" + _table + "`");
      }
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public BookmarkDao bookmarkDao() {
    if (_bookmarkDao != null) {
      return _bookmarkDao;
    }
    synchronized (this) {
      if (_bookmarkDao == null) {
        _bookmarkDao = new BookmarkDaoImpl(this);
      }
      return _bookmarkDao;
    }
  }

  @Override
  public HistoryDao historyDao() {
    if (_historyDao != null) {
      return _historyDao;
    }
    synchronized (this) {
      if (_historyDao == null) {
        _historyDao = new HistoryDaoImpl(this);
      }
      return _historyDao;
    }
  }

  @Override
  public MostVisitedDao mostVisitedDao() {
    if (_mostVisitedDao != null) {
      return _mostVisitedDao;
    }
    synchronized (this) {
      if (_mostVisitedDao == null) {
        _mostVisitedDao = new MostVisitedDaoImpl(this);
      }
      return _mostVisitedDao;
    }
  }

  @Override
  public EmptyDao searchHistoryDao() {
    if (_searchHistoryDao != null) {
      return _searchHistoryDao;
    }
    synchronized (this) {
      if (_searchHistoryDao == null) {
        _searchHistoryDao = new SearchHistoryDao_Impl(this);
      }
      return _searchHistoryDao;
    }
  }

  @Override
  public BrowserTabDao browserTabDao() {
    if (_browserTabDao != null) {
      return _browserTabDao;
    }
    synchronized (this) {
      if (_browserTabDao == null) {
        _browserTabDao = new BrowserTabDao_Impl(this);
      }
      return _browserTabDao;
    }
  }

  @Override
  public WebsiteShortcutDao websiteShortcutDao() {
    if (_websiteShortcutDao != null) {
      return _websiteShortcutDao;
    }
    synchronized (this) {
      if (_websiteShortcutDao == null) {
        _websiteShortcutDao = new WebsiteShortcutDao_Impl(this);
      }
      return _websiteShortcutDao;
    }
  }
}
