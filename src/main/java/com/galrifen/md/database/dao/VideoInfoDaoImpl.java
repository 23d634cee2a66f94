package com.galrifen.md.database.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.galrifen.md.database.entity.PathCountEntry;
import com.galrifen.md.database.entity.video.VideoFolderInfo;
import com.galrifen.md.database.entity.video.VideoInfo;

import java.util.List;

/**
 * Room data access for the video_info table. Every read maps the columns by name onto the
 * VideoInfo constructor and the FileInfo fields; writes bind the 23 columns in table order.
 */
public final class VideoInfoDaoImpl implements VideoDao {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<VideoInfo> __insertionAdapterOfVideoInfo;

  public final EntityDeletionOrUpdateAdapter<VideoInfo> __deletionAdapterOfVideoInfo;

  public final EntityDeletionOrUpdateAdapter<VideoInfo> __updateAdapterOfVideoInfo;

  public VideoInfoDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfVideoInfo = new EntityInsertionAdapter<VideoInfo>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `video_info` (`id`,`duration_time`,`parent_folder`,`date_modify`,`resolution`,`width`,`height`,`rotation_degrees`,`size`,`mime_type`,`is_external_sd`,`is_encrpypted`,`is_new`,`is_load_detail`,`audio_path`,`thumbnail_path`,`is_hidden`,`no_meida`,`path`,`title`,`media_id`,`ext`,`insert_time`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VideoInfo value) {
        DaoSql.bindAll(stmt, values(value));
      }
    };
    this.__deletionAdapterOfVideoInfo = new EntityDeletionOrUpdateAdapter<VideoInfo>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `video_info` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VideoInfo value) {
        DaoSql.bind(stmt, 1, value.getId());
      }
    };
    this.__updateAdapterOfVideoInfo = new EntityDeletionOrUpdateAdapter<VideoInfo>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `video_info` SET `id` = ?,`duration_time` = ?,`parent_folder` = ?,`date_modify` = ?,`resolution` = ?,`width` = ?,`height` = ?,`rotation_degrees` = ?,`size` = ?,`mime_type` = ?,`is_external_sd` = ?,`is_encrpypted` = ?,`is_new` = ?,`is_load_detail` = ?,`audio_path` = ?,`thumbnail_path` = ?,`is_hidden` = ?,`no_meida` = ?,`path` = ?,`title` = ?,`media_id` = ?,`ext` = ?,`insert_time` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VideoInfo value) {
        DaoSql.bindAll(stmt, values(value));
        DaoSql.bind(stmt, 24, value.getId());
      }
    };
  }

  static Object[] values(VideoInfo value) {
    return new Object[] {
        value.getId(),
        value.getDurationTime(),
        value.getParentFolder(),
        value.getDateModify(),
        value.getResolution(),
        value.getWidth(),
        value.getHeight(),
        value.getRotationDegrees(),
        value.getSize(),
        value.getMimeType(),
        value.isExternalSD(),
        value.isEncrpypted(),
        value.isNew(),
        value.isLoadDetail(),
        value.getAudioPath(),
        value.getThumbnailPath(),
        value.isHidden(),
        value.getNoMeida(),
        value.getPath(),
        value.getTitle(),
        value.getMediaId(),
        value.getExt(),
        value.getInsertTime()};
  }

  static VideoInfo read(Cursor c) {
    final VideoInfo _item = new VideoInfo(DaoSql.str(c, "id"), DaoSql.lng(c, "duration_time"), DaoSql.str(c, "parent_folder"),
        DaoSql.lng(c, "date_modify"), DaoSql.str(c, "resolution"), (int) DaoSql.lng(c, "width"), (int) DaoSql.lng(c, "height"),
        (int) DaoSql.lng(c, "rotation_degrees"), DaoSql.lng(c, "size"), DaoSql.str(c, "mime_type"),
        DaoSql.lng(c, "is_external_sd") != 0, DaoSql.nbool(c, "is_encrpypted"), DaoSql.lng(c, "is_new") != 0,
        DaoSql.lng(c, "is_load_detail") != 0, DaoSql.str(c, "audio_path"), DaoSql.str(c, "thumbnail_path"),
        (int) DaoSql.lng(c, "is_hidden"), (int) DaoSql.lng(c, "no_meida"));
    _item.setPath(DaoSql.str(c, "path"));
    _item.setTitle(DaoSql.str(c, "title"));
    _item.setMediaId(DaoSql.str(c, "media_id"));
    _item.setExt(DaoSql.str(c, "ext"));
    _item.setInsertTime(DaoSql.lng(c, "insert_time"));
    return _item;
  }

  @Override
  public void insert(VideoInfo... values) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfVideoInfo.insert(values);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(VideoInfo... values) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfVideoInfo.handleMultiple(values);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(VideoInfo... values) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      _total += __updateAdapterOfVideoInfo.handleMultiple(values);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<VideoInfo> getAll() {
    final String _sql = "SELECT * FROM video_info";
    return DaoSql.list(__db, _sql, VideoInfoDaoImpl::read, new Object[] {});
  }

  @Override
  public VideoInfo findById(String id) {
    final String _sql = "SELECT * FROM video_info WHERE id = :id";
    return DaoSql.first(__db, _sql, VideoInfoDaoImpl::read, new Object[] {id});
  }

  @Override
  public List<VideoInfo> findByIds(String... id) {
    final String _sql = "SELECT * FROM video_info WHERE id IN (:id)";
    return DaoSql.list(__db, _sql, VideoInfoDaoImpl::read, new Object[] {id});
  }

  @Override
  public int deleteByPaths(String... paths) {
    final String _sql = "DELETE FROM video_info WHERE LOWER(path) IN (:paths)";
    return DaoSql.update(__db, _sql, new Object[] {paths});
  }

  @Override
  public List<VideoInfo> findByPaths(String... paths) {
    final String _sql = "SELECT * FROM video_info WHERE LOWER(path) IN (:paths)";
    return DaoSql.list(__db, _sql, VideoInfoDaoImpl::read, new Object[] {paths});
  }

  @Override
  public List<String> findExistingPaths(List<String> paths) {
    final String _sql = "SELECT path FROM video_info WHERE LOWER(path) IN (:paths)";
    return DaoSql.list(__db, _sql, c -> c.getString(0), new Object[] {paths});
  }

  @Override
  public List<VideoInfo> findByPathsLower(String... paths) {
    final String _sql = "SELECT * FROM video_info WHERE LOWER(path) IN (:paths)";
    return DaoSql.list(__db, _sql, VideoInfoDaoImpl::read, new Object[] {paths});
  }

  @Override
  public List<PathCountEntry> getPathCounts() {
    final String _sql = "SELECT LOWER(path) as path, count(*) as count FROM video_info group by LOWER(path)";
    return DaoSql.list(__db, _sql, c -> new PathCountEntry(DaoSql.str(c, "path"), (int) DaoSql.lng(c, "count")), new Object[] {});
  }

  @Override
  public VideoInfo findByPath(String path) {
    final String _sql = "SELECT * FROM video_info WHERE LOWER(path) = :path";
    return DaoSql.first(__db, _sql, VideoInfoDaoImpl::read, new Object[] {path});
  }

  @Override
  public VideoInfo findByFolderAndTitle(String parentFolderPath, String title) {
    final String _sql = "SELECT * FROM video_info WHERE LOWER(parent_folder) = :parentFolderPath and LOWER(title)= :title";
    return DaoSql.first(__db, _sql, VideoInfoDaoImpl::read, new Object[] {parentFolderPath, title});
  }

  @Override
  public int updatePathTitleFolderByMediaId(String path, String title, String parentFolder, String mediaId) {
    final String _sql = "UPDATE video_info SET path = :path, title = :title, parent_folder = :parentFolder  WHERE media_id = :mediaId";
    return DaoSql.update(__db, _sql, new Object[] {path, title, parentFolder, mediaId});
  }

  @Override
  public int updateMediaIdByPath(String mediaId, String path) {
    final String _sql = "UPDATE video_info SET media_id = :mediaId WHERE path = :path";
    return DaoSql.update(__db, _sql, new Object[] {mediaId, path});
  }

  @Override
  public int replacePathByOldPath(String newPath, String title, String parentFolder, String oldPath) {
    final String _sql = "UPDATE video_info SET path = :newPath, title = :title, parent_folder = :parentFolder  WHERE path = :oldPath";
    return DaoSql.update(__db, _sql, new Object[] {newPath, title, parentFolder, oldPath});
  }

  @Override
  public void updatePathAndMediaIdByTitleAndFolder(String path, String mediaId, String title, String parentFolderPath) {
    final String _sql = "UPDATE video_info SET path = :path, media_id = :mediaId WHERE LOWER(title) = :title and LOWER(parent_folder) = :parentFolderPath";
    DaoSql.update(__db, _sql, new Object[] {path, mediaId, title, parentFolderPath});
  }

  @Override
  public int updateExt(String ext, String id) {
    final String _sql = "UPDATE video_info SET ext = :ext WHERE id = :id";
    return DaoSql.update(__db, _sql, new Object[] {ext, id});
  }

  @Override
  public int updateDurationById(String videoId, long duration) {
    final String _sql = "UPDATE video_info SET duration_time = :duration WHERE id = :videoId";
    return DaoSql.update(__db, _sql, new Object[] {duration, videoId});
  }

  @Override
  public List<VideoInfo> getIgnoredVideos() {
    final String _sql = "SELECT * FROM video_info INNER JOIN ignore_path ON LOWER(video_info.path) = LOWER(ignore_path.path) WHERE ignore_path.path_type = 0 ORDER BY ignore_path.add_date DESC";
    return DaoSql.list(__db, _sql, VideoInfoDaoImpl::read, new Object[] {});
  }

  @Override
  public int updateNoMedia(int noMedia) {
    final String _sql = "UPDATE video_info SET no_meida = :noMedia";
    return DaoSql.update(__db, _sql, new Object[] {noMedia});
  }

  @Override
  public int updateNoMediaByParentFolders(int noMedia, List<String> parentPaths) {
    final String _sql = "UPDATE video_info SET no_meida = :noMedia  WHERE parent_folder IN (:parentPaths)";
    return DaoSql.update(__db, _sql, new Object[] {noMedia, parentPaths});
  }

  @Override
  public List<VideoFolderInfo> getVideoFolderInfosFiltered(List<Integer> isHidden, List<String> whitelistFolder, List<Integer> noMedia, List<String> ignoreFolder) {
    final String _sql = "\n        SELECT id , parent_folder as path, count(*) as videoCount, sum(is_new) as newCount FROM video_info where \n        ((is_hidden IN (:isHidden) AND no_meida IN (:noMedia)) OR LOWER(parent_folder) in(:whitelistFolder))\n        AND LOWER(parent_folder) NOT IN (:ignoreFolder)\n        AND parent_folder != '' AND parent_folder is NOT NULL\n        AND LOWER(path) not in (select LOWER(ignore_path.path) from ignore_path WHERE ignore_path.path_type = 0)\n        group by parent_folder\n        ORDER BY parent_folder\n    ";
    return DaoSql.list(__db, _sql, c -> new VideoFolderInfo(DaoSql.str(c, "id"), (int) DaoSql.lng(c, "videoCount"), DaoSql.str(c, "path"), (int) DaoSql.lng(c, "newCount")), new Object[] {isHidden, noMedia, whitelistFolder, ignoreFolder});
  }

  @Override
  public List<VideoFolderInfo> getVideoFolders() {
    final String _sql = "SELECT id , parent_folder as path, count(*) as videoCount, sum(is_new) as newCount FROM video_info INNER JOIN ignore_path ON LOWER(video_info.parent_folder) = LOWER(ignore_path.path) WHERE ignore_path.path_type = 1 group by parent_folder  ORDER BY ignore_path.add_date DESC";
    return DaoSql.list(__db, _sql, c -> new VideoFolderInfo(DaoSql.str(c, "id"), (int) DaoSql.lng(c, "videoCount"), DaoSql.str(c, "path"), (int) DaoSql.lng(c, "newCount")), new Object[] {});
  }

  @Override
  public List<VideoInfo> findVisibleVideosDesc(List<Integer> isHidden, String sortKey, int limit, List<String> whitelistFolder, List<Integer> noMedia, List<String> ignoreFolder) {
    final String _sql = "SELECT * FROM video_info where ((is_hidden IN (:isHidden) AND no_meida IN (:noMedia)) OR LOWER(parent_folder) in(:whitelistFolder)) AND LOWER(parent_folder) NOT IN (:ignoreFolder)\n" +
                "            AND parent_folder != '' AND parent_folder is NOT NULL\n" +
                "            ORDER BY\n" +
                "            CASE :sortKey  \n" +
                "            WHEN 'date_modify' THEN date_modify \n" +
                "            WHEN 'duration_time' THEN duration_time \n" +
                "            WHEN 'title' THEN LOWER(title) \n" +
                "            WHEN 'size' THEN size \n" +
                "            END \n" +
                "            DESC LIMIT :limit\n" +
                "        \n" +
                "    ";
    return DaoSql.list(__db, _sql, VideoInfoDaoImpl::read, new Object[] {isHidden, noMedia, whitelistFolder, ignoreFolder, sortKey, limit});
  }

  @Override
  public List<VideoInfo> findVisibleVideosAsc(List<Integer> isHidden, String sortKey, int limit, List<String> whitelistFolder, List<Integer> noMedia, List<String> ignoreFolder) {
    final String _sql = "SELECT * FROM video_info where ((is_hidden IN (:isHidden) AND no_meida IN (:noMedia)) OR LOWER(parent_folder) in(:whitelistFolder)) AND LOWER(parent_folder) NOT IN (:ignoreFolder)\n" +
                "            AND parent_folder != '' AND parent_folder is NOT NULL\n" +
                "            ORDER BY\n" +
                "            CASE :sortKey  \n" +
                "            WHEN 'date_modify' THEN date_modify \n" +
                "            WHEN 'duration_time' THEN duration_time \n" +
                "            WHEN 'title' THEN LOWER(title) \n" +
                "            WHEN 'size' THEN size \n" +
                "            END \n" +
                "            ASC LIMIT :limit\n" +
                "        \n" +
                "    ";
    return DaoSql.list(__db, _sql, VideoInfoDaoImpl::read, new Object[] {isHidden, noMedia, whitelistFolder, ignoreFolder, sortKey, limit});
  }

  @Override
  public List<VideoInfo> findFilteredVideosAsc(List<Integer> isHidden, int limit, List<String> whitelistFolder, String sortKey, int isMediaVideo, List<String> parentFolder, List<Integer> noMedia, List<String> ignoreFolder) {
    final String _sql = "SELECT * FROM video_info where ((is_hidden IN (:isHidden) AND no_meida IN (:noMedia)) OR LOWER(parent_folder) in(:whitelistFolder)) AND LOWER(parent_folder) NOT IN (:ignoreFolder) AND\n" +
                "            ((CASE\n" +
                "            WHEN media_id IS NULL THEN 0\n" +
                "            ELSE  1\n" +
                "            END) = :isMediaVideo \n" +
                "            OR LOWER(parent_folder) IN (:parentFolder))\n" +
                "            ORDER BY\n" +
                "            CASE :sortKey  \n" +
                "            WHEN 'date_modify' THEN date_modify \n" +
                "            WHEN 'duration_time' THEN duration_time \n" +
                "            WHEN 'title' THEN LOWER(title) \n" +
                "            WHEN 'size' THEN size \n" +
                "            END \n" +
                "            ASC LIMIT :limit";
    return DaoSql.list(__db, _sql, VideoInfoDaoImpl::read, new Object[] {isHidden, noMedia, whitelistFolder, ignoreFolder, isMediaVideo, parentFolder, sortKey, limit});
  }

  @Override
  public List<VideoInfo> findFilteredVideosDesc(List<Integer> isHidden, int limit, List<String> whitelistFolder, String sortKey, int isMediaVideo, List<String> parentFolder, List<Integer> noMedia, List<String> ignoreFolder) {
    final String _sql = "SELECT * FROM video_info where ((is_hidden IN (:isHidden) AND no_meida IN (:noMedia)) OR LOWER(parent_folder) in(:whitelistFolder)) AND LOWER(parent_folder) NOT IN (:ignoreFolder) AND\n" +
                "            ((CASE\n" +
                "            WHEN media_id IS NULL THEN 0\n" +
                "            ELSE  1\n" +
                "            END) = :isMediaVideo\n" +
                "            OR LOWER(parent_folder) IN (:parentFolder))\n" +
                "            ORDER BY\n" +
                "            CASE :sortKey \n" +
                "            WHEN 'date_modify' THEN date_modify\n" +
                "            WHEN 'duration_time' THEN duration_time\n" +
                "            WHEN 'title' THEN LOWER(title)\n" +
                "            WHEN 'size' THEN size\n" +
                "            END\n" +
                "            DESC LIMIT :limit";
    return DaoSql.list(__db, _sql, VideoInfoDaoImpl::read, new Object[] {isHidden, noMedia, whitelistFolder, ignoreFolder, isMediaVideo, parentFolder, sortKey, limit});
  }

  @Override
  public List<VideoInfo> searchByTitleKeyword(String keyword, int limit) {
    final String _sql = "SELECT * FROM video_info WHERE title LIKE :keyword AND parent_folder != '' AND parent_folder is NOT NULL ORDER BY LOWER(title) ASC LIMIT :limit";
    return DaoSql.list(__db, _sql, VideoInfoDaoImpl::read, new Object[] {keyword, limit});
  }

}
