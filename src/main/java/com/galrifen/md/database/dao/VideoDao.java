/*
 * Declares Room access to video_info, the stored video catalogue, along with queries that read
 * ignore_path to hide or list ignored entries. Many lookups compare LOWER(path),
 * LOWER(parent_folder) or LOWER(title) with arguments that are not lowercased, so callers must
 * pass lowercase values. The visibility queries share one filter: a row shows when its is_hidden
 * and no_meida values are both in the given lists or its folder is whitelisted, and it is dropped
 * when its folder is in the ignore list. The sort column is chosen at run time by a CASE on
 * sortKey.
 */
package com.galrifen.md.database.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.galrifen.md.database.entity.PathCountEntry;
import com.galrifen.md.database.entity.video.VideoFolderInfo;
import com.galrifen.md.database.entity.video.VideoInfo;

import java.util.List;

@Dao
public interface VideoDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(VideoInfo... videos);

    @Delete
    void delete(VideoInfo... videoInfo);

    /**
     * Returns how many rows changed; Room matches rows by primary key, so an entity that is not
     * stored counts 0.
     */
    @Update
    int update(VideoInfo... videoInfo);

    @Query("SELECT * FROM video_info")
    List<VideoInfo> getAll();

    @Query("SELECT * FROM video_info WHERE id = :id")
    VideoInfo findById(String id);

    @Query("SELECT * FROM video_info WHERE id IN (:id)")
    List<VideoInfo> findByIds(String... id);

    /**
     * Returns the number of deleted rows; an argument containing an uppercase letter never
     * matches, since only the stored path is lowercased.
     */
    @Query("DELETE FROM video_info WHERE LOWER(path) IN (:paths)")
    int deleteByPaths(String... paths);

    @Query("SELECT * FROM video_info WHERE LOWER(path) IN (:paths)")
    List<VideoInfo> findByPaths(String... paths);

    /**
     * Returns the stored paths in their original case even though matching uses the lowercased
     * value, so results may differ in case from the lowercase input.
     */
    @Query("SELECT path FROM video_info WHERE LOWER(path) IN (:paths)")
    List<String> findExistingPaths(List<String> paths);

    @Query("SELECT * FROM video_info WHERE LOWER(path) IN (:paths)")
    List<VideoInfo> findByPathsLower(String... paths);

    /**
     * Groups case-insensitively, so "/A/x.mp4" and "/a/x.mp4" count as one path with count 2.
     */
    @Query("SELECT LOWER(path) as path, count(*) as count FROM video_info group by LOWER(path)")
    List<PathCountEntry> getPathCounts();

    @Query("SELECT * FROM video_info WHERE LOWER(path) = :path")
    VideoInfo findByPath(String path);

    @Query("SELECT * FROM video_info WHERE LOWER(parent_folder) = :parentFolderPath and LOWER(title)= :title")
    VideoInfo findByFolderAndTitle(String parentFolderPath, String title);

    /**
     * Matches media_id exactly and returns the number of rows changed; 0 means no row carries that
     * media id.
     */
    @Query("UPDATE video_info SET path = :path, title = :title, parent_folder = :parentFolder  WHERE media_id = :mediaId")
    int updatePathTitleFolderByMediaId(String path, String title, String parentFolder, String mediaId);

    /**
     * Unlike the lowercase lookups above, this query and replacePathByOldPath compare path
     * exactly, case included.
     */
    @Query("UPDATE video_info SET media_id = :mediaId WHERE path = :path")
    int updateMediaIdByPath(String mediaId, String path);

    @Query("UPDATE video_info SET path = :newPath, title = :title, parent_folder = :parentFolder  WHERE path = :oldPath")
    int replacePathByOldPath(String newPath, String title, String parentFolder,String oldPath);

    @Query("UPDATE video_info SET path = :path, media_id = :mediaId WHERE LOWER(title) = :title and LOWER(parent_folder) = :parentFolderPath")
    void updatePathAndMediaIdByTitleAndFolder(String path, String mediaId, String title, String parentFolderPath);

    @Query("UPDATE video_info SET ext = :ext WHERE id = :id")
    int updateExt(String ext, String id);

    @Query("UPDATE video_info SET duration_time = :duration WHERE id = :videoId")
    int updateDurationById(String videoId, long duration);


    /**
     * Ignored videos are ignore_path rows with path_type 0, matched with both sides lowercased and
     * listed newest ignore first; folder entries use path_type 1 in getVideoFolders.
     */
    @Query("SELECT * FROM video_info INNER JOIN ignore_path ON LOWER(video_info.path) = LOWER(ignore_path.path) WHERE ignore_path.path_type = 0 ORDER BY ignore_path.add_date DESC")
    List<VideoInfo> getIgnoredVideos();

    /**
     * There is no WHERE clause, so every video row gets the same no_meida value.
     */
    @Query("UPDATE video_info SET no_meida = :noMedia")
    int updateNoMedia(int noMedia);

    @Query("UPDATE video_info SET no_meida = :noMedia  WHERE parent_folder IN (:parentPaths)")
    int updateNoMediaByParentFolders(int noMedia, List<String> parentPaths);

    /**
     * Groups visible videos by folder and gives each folder its row count and sum(is_new): a
     * folder with 5 videos, 2 of them new with is_new 1, yields videoCount 5 and newCount 2. Rows
     * with an empty or null folder, and videos whose path is in ignore_path with type 0, are left
     * out. In SQLite, id is taken from an arbitrary row of each group.
     */
    @Query("\n        SELECT id , parent_folder as path, count(*) as videoCount, sum(is_new) as newCount FROM video_info where \n        ((is_hidden IN (:isHidden) AND no_meida IN (:noMedia)) OR LOWER(parent_folder) in(:whitelistFolder))\n        AND LOWER(parent_folder) NOT IN (:ignoreFolder)\n        AND parent_folder != '' AND parent_folder is NOT NULL\n        AND LOWER(path) not in (select LOWER(ignore_path.path) from ignore_path WHERE ignore_path.path_type = 0)\n        group by parent_folder\n        ORDER BY parent_folder\n    ")
    List<VideoFolderInfo> getVideoFolderInfosFiltered(List<Integer> isHidden, List<String> whitelistFolder, List<Integer> noMedia, List<String> ignoreFolder);

    /**
     * Lists only folders that have an ignore_path entry of type 1, newest ignore first.
     */
    @Query("SELECT id , parent_folder as path, count(*) as videoCount, sum(is_new) as newCount FROM video_info INNER JOIN ignore_path ON LOWER(video_info.parent_folder) = LOWER(ignore_path.path) WHERE ignore_path.path_type = 1 group by parent_folder  ORDER BY ignore_path.add_date DESC")
    List<VideoFolderInfo> getVideoFolders();

    /**
     * sortKey picks the column: 'date_modify', 'duration_time', 'title' (compared lowercased) or
     * 'size'. Any other key makes the CASE NULL for every row and leaves the order undefined.
     * LIMIT caps the result, and in SQLite a negative limit means no cap. Rows with an empty or
     * null parent_folder are excluded.
     */
    @Query("SELECT * FROM video_info where ((is_hidden IN (:isHidden) AND no_meida IN (:noMedia)) OR LOWER(parent_folder) in(:whitelistFolder)) AND LOWER(parent_folder) NOT IN (:ignoreFolder)\n" +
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
            "    ")
    List<VideoInfo> findVisibleVideosDesc(List<Integer> isHidden, String sortKey, int limit, List<String> whitelistFolder, List<Integer> noMedia, List<String> ignoreFolder);

    /**
     * Same filter and sort keys as findVisibleVideosDesc, but in ascending order.
     */
    @Query("SELECT * FROM video_info where ((is_hidden IN (:isHidden) AND no_meida IN (:noMedia)) OR LOWER(parent_folder) in(:whitelistFolder)) AND LOWER(parent_folder) NOT IN (:ignoreFolder)\n" +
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
            "    ")
    List<VideoInfo> findVisibleVideosAsc(List<Integer> isHidden, String sortKey, int limit, List<String> whitelistFolder, List<Integer> noMedia, List<String> ignoreFolder);


    /**
     * Adds a media test on top of the shared filter: the CASE turns a set media_id into 1 and a
     * NULL one into 0, and a row must equal isMediaVideo unless its folder is in parentFolder. For
     * example, isMediaVideo 0 keeps rows without a media_id plus every row from the listed
     * folders. Rows with an empty parent_folder are not excluded here.
     */
    @Query("SELECT * FROM video_info where ((is_hidden IN (:isHidden) AND no_meida IN (:noMedia)) OR LOWER(parent_folder) in(:whitelistFolder)) AND LOWER(parent_folder) NOT IN (:ignoreFolder) AND\n" +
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
            "            ASC LIMIT :limit")
    List<VideoInfo> findFilteredVideosAsc(List<Integer> isHidden, int limit, List<String> whitelistFolder, String sortKey, int isMediaVideo, List<String> parentFolder, List<Integer> noMedia, List<String> ignoreFolder);


    /**
     * Descending counterpart of findFilteredVideosAsc, with the same filter and sort keys.
     */
    @Query("SELECT * FROM video_info where ((is_hidden IN (:isHidden) AND no_meida IN (:noMedia)) OR LOWER(parent_folder) in(:whitelistFolder)) AND LOWER(parent_folder) NOT IN (:ignoreFolder) AND\n" +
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
            "            DESC LIMIT :limit")
    List<VideoInfo> findFilteredVideosDesc(List<Integer> isHidden, int limit, List<String> whitelistFolder, String sortKey, int isMediaVideo, List<String> parentFolder, List<Integer> noMedia, List<String> ignoreFolder);


    /**
     * The keyword is not wrapped, so the caller supplies the wildcards, for example "%cat%" for a
     * substring; SQLite's LIKE ignores ASCII case by default.
     */
    @Query("SELECT * FROM video_info WHERE title LIKE :keyword AND parent_folder != '' AND parent_folder is NOT NULL ORDER BY LOWER(title) ASC LIMIT :limit")
    List<VideoInfo> searchByTitleKeyword(String keyword, int limit);
}
