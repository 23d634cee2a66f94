/*
 * Room data access for the audio_info table: list, folder, album and artist queries, plus lookups,
 * inserts, updates and deletes. Most list queries share one filter set: duration_time of 0 or at
 * least the minimum, is_hidden and no_meida among allowed values, a non-empty parent_folder, and a
 * lowercased parent_folder outside the ignored folders. Callers must therefore pass folder and
 * path lists already lowercased. The ignore_path table supplies per-file entries (path_type 2,
 * joined on path) and per-folder entries (path_type 3, joined on parent_folder).
 */
package com.galrifen.md.database.dao;

import androidx.paging.DataSource;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.galrifen.md.database.entity.PathCountEntry;
import com.galrifen.md.database.entity.audio.AlbumInfo;
import com.galrifen.md.database.entity.audio.ArtistInfo;
import com.galrifen.md.database.entity.audio.AudioFolderInfo;
import com.galrifen.md.database.entity.audio.AudioInfo;

import java.util.List;

@Dao
public interface AudioDao {
    /**
     * Returns at most limit rows whose album or artist equals the given value, largest sort value
     * first. An unrecognized sortKey such as 'play_time' makes the CASE yield NULL for every row,
     * so the order is unspecified. An empty isHidden or noMedia list matches nothing, because
     * SQLite treats IN () as false.
     */
    @Query("\n" +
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
            "    ")
    List<AudioInfo> getSortedAudiosDesc(long duration, String album, String artist, List<Integer> noMedia, String sortKey, int limit, List<String> ignoreFolder, List<Integer> isHidden);

    /**
     * Same filters, smallest value first; with 'title' the CASE sorts on the lowercased title, so
     * 'apple' comes before 'Banana', which plain comparison would put first.
     */
    @Query("\n" +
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
            "    ")
    List<AudioInfo> getSortedAudiosAsc(long duration, String album, String artist, List<Integer> noMedia, String sortKey, int limit, List<String> ignoreFolder, List<Integer> isHidden);

    /**
     * Matches path exactly, case included; getPagedMediaDesc and getPagedMediaAsc test the
     * media_id written here for NULL.
     */
    @Query("UPDATE audio_info SET media_id = :mediaId WHERE path = :path")
    void updateMediaId(String mediaId, String path);

    /**
     * Returns null when no row has this id.
     */
    @Query("SELECT * FROM audio_info WHERE id = :id")
    AudioInfo getAudioById(String id);

    /**
     * The stored folder is lowercased before comparing, so the argument must be lower case; title
     * is compared as given.
     */
    @Query("SELECT * FROM audio_info WHERE LOWER(parent_folder) = :parentFolderPath and title= :title")
    AudioInfo getAudioByFolderAndTitle(String parentFolderPath, String title);

    /**
     * One entry per ignore_path folder of path_type 3, matched case-insensitively, with its row
     * count, newest add_date first; id comes from an arbitrary row of each group.
     */
    @Query("SELECT id , parent_folder as path, count(*) as audioCount FROM audio_info INNER JOIN ignore_path ON LOWER(audio_info.parent_folder) = LOWER(ignore_path.path) WHERE ignore_path.path_type = 3 group by parent_folder ORDER BY ignore_path.add_date DESC")
    List<AudioFolderInfo> getWhitelistFolders();

    @Query("SELECT count(*) FROM audio_info")
    int countAudios();

    /** Every audio row, in pages. */
    @Query("SELECT * FROM audio_info")
    DataSource.Factory<Integer, AudioInfo> audioDataSource();

    /**
     * Ids not in the table are skipped, so the result can be shorter than the argument, in no set
     * order.
     */
    @Query("SELECT * FROM audio_info WHERE id IN (:id)")
    List<AudioInfo> getAudiosByIds(String... id);

    /**
     * Inputs must be lowercased; the stored paths come back in their original case, one per
     * matching row.
     */
    @Query("SELECT path FROM audio_info WHERE LOWER(path) IN (:paths)")
    List<String> getExistingPaths(List<String> paths);

    /**
     * The argument must be lowercased; returns null when nothing matches.
     */
    @Query("SELECT * FROM audio_info WHERE LOWER(path) = :path")
    AudioInfo getAudioByPath(String path);

    /**
     * Applies the shared filters to the row whose path equals the argument exactly and reports its
     * folder with a count; returns null when that row is absent or filtered out.
     */
    @Query("\n" +
            "        SELECT id , parent_folder as path, count(*) as audioCount FROM audio_info where (is_hidden IN (:isHidden)) AND ( duration_time = 0 OR duration_time >= :duration)\n" +
            "        AND LOWER(parent_folder) NOT IN (:ignoreFolder)\n" +
            "        AND parent_folder != '' AND parent_folder is NOT NULL\n" +
            "        AND no_meida IN (:noMedia)\n" +
            "        AND path = (:path)\n" +
            "        group by parent_folder\n" +
            "        ORDER BY parent_folder\n" +
            "    ")
    AudioFolderInfo getAudioFolder(String path, long duration, List<Integer> isHidden, List<String> ignoreFolder, List<Integer> noMedia);

    /**
     * A row that clashes on a key replaces the existing one instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAudios(AudioInfo... audios);

    /**
     * With no WHERE clause, every row gets the value; returns the number of rows changed.
     */
    @Query("UPDATE audio_info SET no_meida = :noMedia")
    int updateNoMedia(int noMedia);

    /**
     * Groups case-insensitively, so 'A.mp3' and 'a.mp3' give one entry 'a.mp3' with count 2.
     */
    @Query("SELECT LOWER(path) as path, count(*) as count FROM audio_info group by LOWER(path)")
    List<PathCountEntry> getPathCounts();

    /**
     * Paths must be lowercased; the result has no set order.
     */
    @Query("SELECT * FROM audio_info WHERE LOWER(path) IN (:paths)")
    List<AudioInfo> getAudiosByPaths(String... paths);

    /**
     * Matches rows by primary key and returns how many were updated.
     */
    @Update
    int updateAudios(AudioInfo... audios);

    // 更新指定文件夹下所有音频的 no_meida 状态(可见性)
    @Query("UPDATE audio_info SET no_meida = :noMedia  WHERE LOWER(parent_folder) IN (:parentPaths)")
    int updateNoMediaByFolders(int noMedia, List<String> parentPaths);

    @Delete
    void deleteAudios(AudioInfo... audios);

    /**
     * The keyword goes straight into LIKE, so the caller adds wildcards; '%love%' matches 'Lovely
     * Day' because SQLite's LIKE ignores ASCII case.
     */
    @Query("SELECT * FROM audio_info WHERE title LIKE :keyword AND parent_folder != '' AND parent_folder is NOT NULL ORDER BY LOWER(title) ASC LIMIT :limit")
    List<AudioInfo> searchAudiosByTitle(String keyword, int limit);

    /**
     * One row per album name, counting rows that pass the duration and no_meida filters and are
     * not listed in ignore_path as a file or folder; is_hidden is not checked here, and id comes
     * from an arbitrary row.
     */
    @Query("select album as name, album_id as id, count(*) as audioCount from audio_info where ( duration_time = 0 OR duration_time >= :duration) AND LOWER(path) not in (select LOWER(ignore_path.path) from ignore_path WHERE ignore_path.path_type = 2) AND LOWER(parent_folder) not in (select LOWER(ignore_path.path) from ignore_path WHERE ignore_path.path_type = 3) AND parent_folder != '' AND parent_folder is NOT NULL AND no_meida IN (:noMedia) group by album ORDER BY name ASC")
    List<AlbumInfo> getAlbums(long duration, List<Integer> noMedia);

    /**
     * Same filters as getAlbums, grouped by artist name.
     */
    @Query("select artist as name, artist_id as id, count(*) as audioCount from audio_info where ( duration_time = 0 OR duration_time >= :duration) AND LOWER(path) not in (select LOWER(ignore_path.path) from ignore_path WHERE ignore_path.path_type = 2) AND LOWER(parent_folder) not in (select LOWER(ignore_path.path) from ignore_path WHERE ignore_path.path_type = 3) AND parent_folder != '' AND parent_folder is NOT NULL AND no_meida IN (:noMedia) group by artist ORDER BY name ASC")
    List<ArtistInfo> getArtists(long duration, List<Integer> noMedia);

    /**
     * Files matching a path_type 2 entry case-insensitively, newest add_date first.
     */
    @Query("SELECT * FROM audio_info INNER JOIN ignore_path ON LOWER(audio_info.path) = LOWER(ignore_path.path) WHERE ignore_path.path_type = 2 ORDER BY ignore_path.add_date DESC")
    List<AudioInfo> getWhitelistAudios();

    /**
     * Several rows can share an album but only one path comes back; returns null when none match.
     */
    @Query("SELECT path FROM audio_info where album = :album")
    String getPathByAlbum(String album);
    /**
     * A folder in whitelistFolder skips the is_hidden and no_meida checks but still obeys the
     * duration and ignoreFolder filters. Path_type 2 files are dropped by an exact, case-sensitive
     * path match. For example, a folder of 5 rows, one of them a listed file, yields audioCount 4.
     */
    @Query("\n" +
            "        SELECT id , parent_folder as path, count(*) as audioCount FROM audio_info where ( duration_time = 0 OR duration_time >= :duration)\n" +
            "        AND LOWER(parent_folder) NOT IN (:ignoreFolder)\n" +
            "        AND parent_folder != '' AND parent_folder is NOT NULL\n" +
            "        AND ((is_hidden IN (:isHidden) AND no_meida IN (:noMedia)) OR LOWER(parent_folder) in(:whitelistFolder))\n" +
            "        AND path not in (select ignore_path.path from ignore_path WHERE ignore_path.path_type = 2)\n" +
            "        group by parent_folder\n" +
            "        ORDER BY parent_folder\n" +
            "    ")
    List<AudioFolderInfo> getVisibleAudioFolders(long duration, List<Integer> isHidden, List<String> ignoreFolder, List<Integer> noMedia, List<String> whitelistFolder);

    /**
     * Rows whose id appears in mp3_convert_info pass even when shorter than the minimum. With
     * limit 50 and offset 100 this returns the third page of 50. An unknown sortKey leaves the
     * order between calls unguaranteed.
     */
    @Query("\n" +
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
            "    ")
    List<AudioInfo> getPagedAudiosDesc(long duration,  List<Integer> isHidden, String sortKey, int limit, int offset, List<String> ignoreFolder, List<Integer> noMedia);

    /**
     * Ascending form of getPagedAudiosDesc, with the same filters and paging.
     */
    @Query("\n" +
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
            "    ")
    List<AudioInfo> getPagedAudiosAsc(long duration,  List<Integer> isHidden, String sortKey, int limit, int offset, List<String> ignoreFolder, List<Integer> noMedia);

    /**
     * isMediaVideo 1 keeps rows with media_id set and 0 keeps rows where it is NULL; rows in a
     * parentFolder folder pass either way. For example, with isMediaVideo 1, a NULL media_id row
     * in a listed folder is still returned.
     */
    @Query("SELECT * FROM audio_info where  ((is_hidden IN (:isHidden) AND no_meida IN (:noMedia)) OR LOWER(parent_folder) in(:whitelistFolder))\n" +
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
            "            DESC LIMIT :limit offset :offset")
    List<AudioInfo> getPagedMediaDesc(List<Integer> isHidden, int isMediaVideo, List<String> parentFolder, String sortKey, int limit, int offset, long duration, List<Integer> noMedia, List<String> whitelistFolder
    );

    /**
     * Ascending form of getPagedMediaDesc.
     */
    @Query("SELECT * FROM audio_info where ((is_hidden IN (:isHidden) AND no_meida IN (:noMedia)) OR LOWER(parent_folder) in(:whitelistFolder))\n" +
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
            "            ASC LIMIT :limit offset :offset")
    List<AudioInfo> getPagedMediaAsc(List<Integer> isHidden, int isMediaVideo, List<String> parentFolder, String sortKey, int limit, int offset, long duration, List<Integer> noMedia, List<String> whitelistFolder);

    /**
     * Matches oldPath exactly and rewrites path, title and parent_folder in one statement; returns
     * 0 when oldPath is unknown.
     */
    @Query("UPDATE audio_info SET path = :newPath, title = :title, parent_folder = :parentFolder  WHERE path = :oldPath")
 int updatePathInfo(String newPath, String title, String parentFolder, String oldPath );
}
