package com.galrifen.md.database.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.paging.DataSource;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.galrifen.md.database.entity.PathCountEntry;
import com.galrifen.md.database.entity.audio.AlbumInfo;
import com.galrifen.md.database.entity.audio.ArtistInfo;
import com.galrifen.md.database.entity.audio.AudioFolderInfo;
import com.galrifen.md.database.entity.audio.AudioInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Room data access for the audio_info table. Every read maps the columns by name onto the
 * AudioInfo constructor and the FileInfo fields; writes bind the 20 columns in table order.
 */
public final class AudioInfoDaoImpl implements AudioDao {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<AudioInfo> __insertionAdapterOfAudioInfo;

  public final EntityDeletionOrUpdateAdapter<AudioInfo> __deletionAdapterOfAudioInfo;

  public final EntityDeletionOrUpdateAdapter<AudioInfo> __updateAdapterOfAudioInfo;

  public AudioInfoDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAudioInfo = new EntityInsertionAdapter<AudioInfo>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `audio_info` (`id`,`duration_time`,`parent_folder`,`date_modify`,`size`,`mime_type`,`is_external_sd`,`is_new`,`is_hidden`,`artist`,`artist_id`,`album`,`album_id`,`no_meida`,`is_load_detail`,`path`,`title`,`media_id`,`ext`,`insert_time`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AudioInfo value) {
        DaoSql.bindAll(stmt, values(value));
      }
    };
    this.__deletionAdapterOfAudioInfo = new EntityDeletionOrUpdateAdapter<AudioInfo>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `audio_info` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AudioInfo value) {
        DaoSql.bind(stmt, 1, value.getId());
      }
    };
    this.__updateAdapterOfAudioInfo = new EntityDeletionOrUpdateAdapter<AudioInfo>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `audio_info` SET `id` = ?,`duration_time` = ?,`parent_folder` = ?,`date_modify` = ?,`size` = ?,`mime_type` = ?,`is_external_sd` = ?,`is_new` = ?,`is_hidden` = ?,`artist` = ?,`artist_id` = ?,`album` = ?,`album_id` = ?,`no_meida` = ?,`is_load_detail` = ?,`path` = ?,`title` = ?,`media_id` = ?,`ext` = ?,`insert_time` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AudioInfo value) {
        DaoSql.bindAll(stmt, values(value));
        DaoSql.bind(stmt, 21, value.getId());
      }
    };
  }

  static Object[] values(AudioInfo value) {
    return new Object[] {
        value.getId(),
        value.getDurationTime(),
        value.getParentFolder(),
        value.getDateModify(),
        value.getSize(),
        value.getMimeType(),
        value.isExternalSD(),
        value.isNew(),
        value.isHidden(),
        value.getArtist(),
        value.getArtistId(),
        value.getAlbum(),
        value.getAlbumId(),
        value.getNoMeida(),
        value.isLoadDetail(),
        value.getPath(),
        value.getTitle(),
        value.getMediaId(),
        value.getExt(),
        value.getInsertTime()};
  }

  static AudioInfo read(Cursor c) {
    final AudioInfo _item = new AudioInfo(DaoSql.str(c, "id"), DaoSql.lng(c, "duration_time"), DaoSql.str(c, "parent_folder"),
        DaoSql.lng(c, "date_modify"), DaoSql.lng(c, "size"), DaoSql.str(c, "mime_type"), DaoSql.lng(c, "is_external_sd") != 0,
        DaoSql.lng(c, "is_new") != 0, (int) DaoSql.lng(c, "is_hidden"), DaoSql.str(c, "artist"), DaoSql.lng(c, "artist_id"),
        DaoSql.str(c, "album"), DaoSql.lng(c, "album_id"), (int) DaoSql.lng(c, "no_meida"), DaoSql.lng(c, "is_load_detail") != 0);
    _item.setPath(DaoSql.str(c, "path"));
    _item.setTitle(DaoSql.str(c, "title"));
    _item.setMediaId(DaoSql.str(c, "media_id"));
    _item.setExt(DaoSql.str(c, "ext"));
    _item.setInsertTime(DaoSql.lng(c, "insert_time"));
    return _item;
  }

  @Override
  public void insertAudios(AudioInfo... values) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAudioInfo.insert(values);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAudios(AudioInfo... values) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfAudioInfo.handleMultiple(values);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateAudios(AudioInfo... values) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      _total += __updateAdapterOfAudioInfo.handleMultiple(values);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<AudioInfo> getSortedAudiosDesc(long duration, String album, String artist, List<Integer> noMedia, String sortKey, int limit, List<String> ignoreFolder, List<Integer> isHidden) {
    final String _sql = "\n" +
                "        SELECT * FROM audio_info where (is_hidden IN (:isHidden)) AND ( duration_time = 0 OR duration_time >= :duration)\n" +
                "        AND LOWER(parent_folder) NOT IN (:ignoreFolder)\n" +
                "        AND no_meida IN (:noMedia)\n" +
                "        AND (album = :album OR  artist = :artist)\n" +
                "        AND parent_folder != '' AND parent_folder is NOT NULL\n"+
                "        ORDER BY \n" +
                "        CASE :sortKey  \n" +
                "            WHEN 'date_modify' THEN date_modify \n" +
                "            WHEN 'duration_time' THEN duration_time \n" +
                "            WHEN 'title' THEN LOWER(title) \n" +
                "            WHEN 'size' THEN size \n" +
                "        END\n" +
                "        DESC LIMIT :limit\n" +
                "    ";
    return DaoSql.list(__db, _sql, AudioInfoDaoImpl::read, new Object[] {isHidden, duration, ignoreFolder, noMedia, album, artist, sortKey, limit});
  }

  @Override
  public List<AudioInfo> getSortedAudiosAsc(long duration, String album, String artist, List<Integer> noMedia, String sortKey, int limit, List<String> ignoreFolder, List<Integer> isHidden) {
    final String _sql = "\n" +
                "        SELECT * FROM audio_info where (is_hidden IN (:isHidden)) AND ( duration_time = 0 OR duration_time >= :duration)\n" +
                "        AND LOWER(parent_folder) NOT IN (:ignoreFolder)\n" +
                "        AND no_meida IN (:noMedia)\n" +
                "        AND (album = :album OR  artist = :artist)\n" +
                "        AND parent_folder != '' AND parent_folder is NOT NULL\n"+
                "        ORDER BY \n" +
                "        CASE :sortKey  \n" +
                "            WHEN 'date_modify' THEN date_modify \n" +
                "            WHEN 'duration_time' THEN duration_time \n" +
                "            WHEN 'title' THEN LOWER(title) \n" +
                "            WHEN 'size' THEN size \n" +
                "        END\n" +
                "        ASC LIMIT :limit\n" +
                "    ";
    return DaoSql.list(__db, _sql, AudioInfoDaoImpl::read, new Object[] {isHidden, duration, ignoreFolder, noMedia, album, artist, sortKey, limit});
  }

  @Override
  public DataSource.Factory<Integer, AudioInfo> audioDataSource() {
    return new DataSource.Factory<Integer, AudioInfo>() {
      @Override
      public DataSource<Integer, AudioInfo> create() {
        return new LimitOffsetDataSource<AudioInfo>(__db, RoomSQLiteQuery.acquire("SELECT * FROM audio_info", 0), false, "audio_info") {
          @Override
          protected List<AudioInfo> convertRows(Cursor cursor) {
            List<AudioInfo> list = new ArrayList<>();
            while (cursor.moveToNext()) list.add(read(cursor));
            return list;
          }
        };
      }
    };
  }

  @Override
  public void updateMediaId(String mediaId, String path) {
    final String _sql = "UPDATE audio_info SET media_id = :mediaId WHERE path = :path";
    DaoSql.update(__db, _sql, new Object[] {mediaId, path});
  }

  @Override
  public AudioInfo getAudioById(String id) {
    final String _sql = "SELECT * FROM audio_info WHERE id = :id";
    return DaoSql.first(__db, _sql, AudioInfoDaoImpl::read, new Object[] {id});
  }

  @Override
  public AudioInfo getAudioByFolderAndTitle(String parentFolderPath, String title) {
    final String _sql = "SELECT * FROM audio_info WHERE LOWER(parent_folder) = :parentFolderPath and title= :title";
    return DaoSql.first(__db, _sql, AudioInfoDaoImpl::read, new Object[] {parentFolderPath, title});
  }

  @Override
  public List<AudioFolderInfo> getWhitelistFolders() {
    final String _sql = "SELECT id , parent_folder as path, count(*) as audioCount FROM audio_info INNER JOIN ignore_path ON LOWER(audio_info.parent_folder) = LOWER(ignore_path.path) WHERE ignore_path.path_type = 3 group by parent_folder ORDER BY ignore_path.add_date DESC";
    return DaoSql.list(__db, _sql, c -> new AudioFolderInfo(DaoSql.str(c, "id"), (int) DaoSql.lng(c, "audioCount"), DaoSql.str(c, "path")), new Object[] {});
  }

  @Override
  public int countAudios() {
    final String _sql = "SELECT count(*) FROM audio_info";
    final Integer _result = DaoSql.first(__db, _sql, c -> c.getInt(0), new Object[] {});
    return _result == null ? 0 : _result;
  }

  @Override
  public List<AudioInfo> getAudiosByIds(String... id) {
    final String _sql = "SELECT * FROM audio_info WHERE id IN (:id)";
    return DaoSql.list(__db, _sql, AudioInfoDaoImpl::read, new Object[] {id});
  }

  @Override
  public List<String> getExistingPaths(List<String> paths) {
    final String _sql = "SELECT path FROM audio_info WHERE LOWER(path) IN (:paths)";
    return DaoSql.list(__db, _sql, c -> c.getString(0), new Object[] {paths});
  }

  @Override
  public AudioInfo getAudioByPath(String path) {
    final String _sql = "SELECT * FROM audio_info WHERE LOWER(path) = :path";
    return DaoSql.first(__db, _sql, AudioInfoDaoImpl::read, new Object[] {path});
  }

  @Override
  public AudioFolderInfo getAudioFolder(String path, long duration, List<Integer> isHidden, List<String> ignoreFolder, List<Integer> noMedia) {
    final String _sql = "\n" +
                "        SELECT id , parent_folder as path, count(*) as audioCount FROM audio_info where (is_hidden IN (:isHidden)) AND ( duration_time = 0 OR duration_time >= :duration)\n" +
                "        AND LOWER(parent_folder) NOT IN (:ignoreFolder)\n" +
                "        AND parent_folder != '' AND parent_folder is NOT NULL\n" +
                "        AND no_meida IN (:noMedia)\n" +
                "        AND path = (:path)\n" +
                "        group by parent_folder\n" +
                "        ORDER BY parent_folder\n" +
                "    ";
    return DaoSql.first(__db, _sql, c -> new AudioFolderInfo(DaoSql.str(c, "id"), (int) DaoSql.lng(c, "audioCount"), DaoSql.str(c, "path")), new Object[] {isHidden, duration, ignoreFolder, noMedia, path});
  }

  @Override
  public int updateNoMedia(int noMedia) {
    final String _sql = "UPDATE audio_info SET no_meida = :noMedia";
    return DaoSql.update(__db, _sql, new Object[] {noMedia});
  }

  @Override
  public List<PathCountEntry> getPathCounts() {
    final String _sql = "SELECT LOWER(path) as path, count(*) as count FROM audio_info group by LOWER(path)";
    return DaoSql.list(__db, _sql, c -> new PathCountEntry(DaoSql.str(c, "path"), (int) DaoSql.lng(c, "count")), new Object[] {});
  }

  @Override
  public List<AudioInfo> getAudiosByPaths(String... paths) {
    final String _sql = "SELECT * FROM audio_info WHERE LOWER(path) IN (:paths)";
    return DaoSql.list(__db, _sql, AudioInfoDaoImpl::read, new Object[] {paths});
  }

  @Override
  public int updateNoMediaByFolders(int noMedia, List<String> parentPaths) {
    final String _sql = "UPDATE audio_info SET no_meida = :noMedia  WHERE LOWER(parent_folder) IN (:parentPaths)";
    return DaoSql.update(__db, _sql, new Object[] {noMedia, parentPaths});
  }

  @Override
  public List<AudioInfo> searchAudiosByTitle(String keyword, int limit) {
    final String _sql = "SELECT * FROM audio_info WHERE title LIKE :keyword AND parent_folder != '' AND parent_folder is NOT NULL ORDER BY LOWER(title) ASC LIMIT :limit";
    return DaoSql.list(__db, _sql, AudioInfoDaoImpl::read, new Object[] {keyword, limit});
  }

  @Override
  public List<AlbumInfo> getAlbums(long duration, List<Integer> noMedia) {
    final String _sql = "select album as name, album_id as id, count(*) as audioCount from audio_info where ( duration_time = 0 OR duration_time >= :duration) AND LOWER(path) not in (select LOWER(ignore_path.path) from ignore_path WHERE ignore_path.path_type = 2) AND LOWER(parent_folder) not in (select LOWER(ignore_path.path) from ignore_path WHERE ignore_path.path_type = 3) AND parent_folder != '' AND parent_folder is NOT NULL AND no_meida IN (:noMedia) group by album ORDER BY name ASC";
    return DaoSql.list(__db, _sql, c -> new AlbumInfo(DaoSql.str(c, "name"), DaoSql.str(c, "id"), (int) DaoSql.lng(c, "audioCount"), null), new Object[] {duration, noMedia});
  }

  @Override
  public List<ArtistInfo> getArtists(long duration, List<Integer> noMedia) {
    final String _sql = "select artist as name, artist_id as id, count(*) as audioCount from audio_info where ( duration_time = 0 OR duration_time >= :duration) AND LOWER(path) not in (select LOWER(ignore_path.path) from ignore_path WHERE ignore_path.path_type = 2) AND LOWER(parent_folder) not in (select LOWER(ignore_path.path) from ignore_path WHERE ignore_path.path_type = 3) AND parent_folder != '' AND parent_folder is NOT NULL AND no_meida IN (:noMedia) group by artist ORDER BY name ASC";
    return DaoSql.list(__db, _sql, c -> new ArtistInfo(DaoSql.str(c, "name"), DaoSql.str(c, "id"), (int) DaoSql.lng(c, "audioCount"), null), new Object[] {duration, noMedia});
  }

  @Override
  public List<AudioInfo> getWhitelistAudios() {
    final String _sql = "SELECT * FROM audio_info INNER JOIN ignore_path ON LOWER(audio_info.path) = LOWER(ignore_path.path) WHERE ignore_path.path_type = 2 ORDER BY ignore_path.add_date DESC";
    return DaoSql.list(__db, _sql, AudioInfoDaoImpl::read, new Object[] {});
  }

  @Override
  public String getPathByAlbum(String album) {
    final String _sql = "SELECT path FROM audio_info where album = :album";
    return DaoSql.first(__db, _sql, c -> c.getString(0), new Object[] {album});
  }

  @Override
  public List<AudioFolderInfo> getVisibleAudioFolders(long duration, List<Integer> isHidden, List<String> ignoreFolder, List<Integer> noMedia, List<String> whitelistFolder) {
    final String _sql = "\n" +
                "        SELECT id , parent_folder as path, count(*) as audioCount FROM audio_info where ( duration_time = 0 OR duration_time >= :duration)\n" +
                "        AND LOWER(parent_folder) NOT IN (:ignoreFolder)\n" +
                "        AND parent_folder != '' AND parent_folder is NOT NULL\n" +
                "        AND ((is_hidden IN (:isHidden) AND no_meida IN (:noMedia)) OR LOWER(parent_folder) in(:whitelistFolder))\n" +
                "        AND path not in (select ignore_path.path from ignore_path WHERE ignore_path.path_type = 2)\n" +
                "        group by parent_folder\n" +
                "        ORDER BY parent_folder\n" +
                "    ";
    return DaoSql.list(__db, _sql, c -> new AudioFolderInfo(DaoSql.str(c, "id"), (int) DaoSql.lng(c, "audioCount"), DaoSql.str(c, "path")), new Object[] {duration, ignoreFolder, isHidden, noMedia, whitelistFolder});
  }

  @Override
  public List<AudioInfo> getPagedAudiosDesc(long duration, List<Integer> isHidden, String sortKey, int limit, int offset, List<String> ignoreFolder, List<Integer> noMedia) {
    final String _sql = "\n" +
                "        SELECT * FROM audio_info where (is_hidden IN (:isHidden)) AND ( duration_time = 0 OR duration_time >= :duration OR audio_info.id IN (SELECT mp3_convert_info.audioId FROM mp3_convert_info))\n" +
                "        AND LOWER(parent_folder) NOT IN (:ignoreFolder)\n" +
                "        AND parent_folder != '' AND parent_folder is NOT NULL\n" +
                "        AND no_meida IN (:noMedia)\n" +
                "        ORDER BY \n" +
                "        CASE :sortKey  \n" +
                "            WHEN 'date_modify' THEN date_modify \n" +
                "            WHEN 'duration_time' THEN duration_time \n" +
                "            WHEN 'title' THEN LOWER(title) \n" +
                "            WHEN 'size' THEN size \n" +
                "        END\n" +
                "        DESC LIMIT :limit offset :offset\n" +
                "    ";
    return DaoSql.list(__db, _sql, AudioInfoDaoImpl::read, new Object[] {isHidden, duration, ignoreFolder, noMedia, sortKey, limit, offset});
  }

  @Override
  public List<AudioInfo> getPagedAudiosAsc(long duration, List<Integer> isHidden, String sortKey, int limit, int offset, List<String> ignoreFolder, List<Integer> noMedia) {
    final String _sql = "\n" +
                "        SELECT * FROM audio_info where (is_hidden IN (:isHidden)) AND ( duration_time = 0 OR duration_time >= :duration OR audio_info.id IN (SELECT mp3_convert_info.audioId FROM mp3_convert_info))\n" +
                "        AND LOWER(parent_folder) NOT IN (:ignoreFolder)\n" +
                "        AND parent_folder != '' AND parent_folder is NOT NULL\n" +
                "        AND no_meida IN (:noMedia)\n" +
                "        ORDER BY \n" +
                "        CASE :sortKey  \n" +
                "            WHEN 'date_modify' THEN date_modify \n" +
                "            WHEN 'duration_time' THEN duration_time \n" +
                "            WHEN 'title' THEN LOWER(title) \n" +
                "            WHEN 'size' THEN size \n" +
                "        END\n" +
                "        ASC LIMIT :limit offset :offset\n" +
                "    ";
    return DaoSql.list(__db, _sql, AudioInfoDaoImpl::read, new Object[] {isHidden, duration, ignoreFolder, noMedia, sortKey, limit, offset});
  }

  @Override
  public List<AudioInfo> getPagedMediaDesc(List<Integer> isHidden, int isMediaVideo, List<String> parentFolder, String sortKey, int limit, int offset, long duration, List<Integer> noMedia, List<String> whitelistFolder) {
    final String _sql = "SELECT * FROM audio_info where  ((is_hidden IN (:isHidden) AND no_meida IN (:noMedia)) OR LOWER(parent_folder) in(:whitelistFolder))\n" +
                "            AND ( duration_time = 0 OR duration_time >= :duration OR audio_info.id IN (SELECT mp3_convert_info.audioId FROM mp3_convert_info))\n" +
                "            AND parent_folder != '' AND parent_folder is NOT NULL AND  \n" +
                "            ((CASE  \n" +
                "            WHEN media_id IS NULL THEN 0  \n" +
                "            ELSE  1  \n" +
                "            END) = :isMediaVideo  \n" +
                "            OR LOWER(parent_folder) IN (:parentFolder))  \n" +
                "            ORDER BY  \n" +
                "            CASE :sortKey   \n" +
                "            WHEN 'date_modify' THEN date_modify  \n" +
                "            WHEN 'duration_time' THEN duration_time  \n" +
                "            WHEN 'title' THEN LOWER(title)  \n" +
                "            WHEN 'size' THEN size  \n" +
                "            END  \n" +
                "            DESC LIMIT :limit offset :offset";
    return DaoSql.list(__db, _sql, AudioInfoDaoImpl::read, new Object[] {isHidden, noMedia, whitelistFolder, duration, isMediaVideo, parentFolder, sortKey, limit, offset});
  }

  @Override
  public List<AudioInfo> getPagedMediaAsc(List<Integer> isHidden, int isMediaVideo, List<String> parentFolder, String sortKey, int limit, int offset, long duration, List<Integer> noMedia, List<String> whitelistFolder) {
    final String _sql = "SELECT * FROM audio_info where ((is_hidden IN (:isHidden) AND no_meida IN (:noMedia)) OR LOWER(parent_folder) in(:whitelistFolder))\n" +
                "            AND ( duration_time = 0 OR duration_time >= :duration OR audio_info.id IN (SELECT mp3_convert_info.audioId FROM mp3_convert_info))\n" +
                "            AND parent_folder != '' AND parent_folder is NOT NULL AND  \n" +
                "            ((CASE  \n" +
                "            WHEN media_id IS NULL THEN 0  \n" +
                "            ELSE  1  \n" +
                "            END) = :isMediaVideo  \n" +
                "            OR LOWER(parent_folder) IN (:parentFolder))  \n" +
                "            ORDER BY  \n" +
                "            CASE :sortKey   \n" +
                "            WHEN 'date_modify' THEN date_modify  \n" +
                "            WHEN 'duration_time' THEN duration_time  \n" +
                "            WHEN 'title' THEN LOWER(title)  \n" +
                "            WHEN 'size' THEN size  \n" +
                "            END  \n" +
                "            ASC LIMIT :limit offset :offset";
    return DaoSql.list(__db, _sql, AudioInfoDaoImpl::read, new Object[] {isHidden, noMedia, whitelistFolder, duration, isMediaVideo, parentFolder, sortKey, limit, offset});
  }

  @Override
  public int updatePathInfo(String newPath, String title, String parentFolder, String oldPath) {
    final String _sql = "UPDATE audio_info SET path = :newPath, title = :title, parent_folder = :parentFolder  WHERE path = :oldPath";
    return DaoSql.update(__db, _sql, new Object[] {newPath, title, parentFolder, oldPath});
  }

}
