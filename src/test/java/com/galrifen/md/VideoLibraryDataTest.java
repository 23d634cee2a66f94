package com.galrifen.md;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galrifen.bs.AppGlobals;
import com.galrifen.md.config.MediaConfig;
import com.galrifen.md.database.MediaDatabase;
import com.galrifen.md.database.dao.VideoDao;
import com.galrifen.md.database.entity.video.VideoFolderInfo;
import com.galrifen.md.database.entity.video.VideoInfo;
import com.galrifen.md.mediasource.MediaFolderScanner;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.Executors;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J01, data side: scan a folder of small videos, list folders and videos, sort, rename, delete, hide a folder. */
@RunWith(RobolectricTestRunner.class)
public class VideoLibraryDataTest {

  private static File write(File dir, String name, int size) throws Exception {
    dir.mkdirs();
    File f = new File(dir, name);
    try (FileOutputStream out = new FileOutputStream(f)) {
      out.write(new byte[size]);
    }
    return f;
  }

  private static String lower(String s) {
    return s.toLowerCase(Locale.ENGLISH);
  }

  @Test
  public void scansListsSortsRenamesDeletesAndHidesFolders() throws Exception {
    AppGlobals.context = RuntimeEnvironment.getApplication();
    // the library reads and writes its database off the main thread
    Executors.newSingleThreadExecutor().submit(() -> {
      scanListSortRenameDeleteHide();
      return null;
    }).get();
  }

  private void scanListSortRenameDeleteHide() throws Exception {
    File root = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Movies");
    File trip = new File(root, "Trip");
    File clips = new File(root, "Clips");
    write(trip, "a.mp4", 300);
    write(trip, "b.MKV", 100);
    write(trip, "notes.txt", 50);
    write(clips, "c.avi", 200);

    // scan as the library does: folders recurse, files pass by the configured video extensions
    FileFilter filter = f -> f.isDirectory()
        || MediaConfig.INSTANCE.hasSuffix(f.getPath(), com.galrifen.md.constant.MediaConfig.videoExtensions);
    List<MediaFolderScanner.MediaFileFolder> found = new ArrayList<>();
    new MediaFolderScanner(6, 100, Collections.emptyList())
        .scanFolders(root, filter, folder -> {
          found.add(folder);
          return Unit.INSTANCE;
        });
    assertEquals(2, found.size());

    VideoDao dao = MediaDatabase.Companion.getDatabaseInstance().videoInfoDao();
    for (MediaFolderScanner.MediaFileFolder folder : found) {
      for (File f : folder.getMediaFiles()) {
        VideoInfo v = new VideoInfo(UUID.randomUUID().toString(), 0, f.getParent(), f.lastModified(), null, 0, 0, 0,
            f.length(), null, false, null, true, false, null, null, 0, 0);
        v.setPath(f.getPath());
        v.setTitle(f.getName());
        dao.insert(v);
      }
    }

    // folders with their counts
    List<Integer> both = Arrays.asList(0, 1);
    List<String> none = Collections.emptyList();
    List<VideoFolderInfo> folders = dao.getVideoFolderInfosFiltered(both, none, both, none);
    assertEquals(2, folders.size());
    assertEquals(clips.getPath(), folders.get(0).getPath());
    assertEquals(1, folders.get(0).getVideoCount());
    assertEquals(2, folders.get(1).getVideoCount());
    assertEquals(2, folders.get(1).getNewCount());

    // videos sorted by size, then by title
    List<VideoInfo> bySize = dao.findVisibleVideosDesc(both, "size", -1, none, both, none);
    assertEquals(Arrays.asList("a.mp4", "c.avi", "b.MKV"), titles(bySize));
    List<VideoInfo> byTitle = dao.findVisibleVideosAsc(both, "title", -1, none, both, none);
    assertEquals(Arrays.asList("a.mp4", "b.MKV", "c.avi"), titles(byTitle));

    // rename the file and its row
    File a = new File(trip, "a.mp4");
    File renamed = new File(trip, "holiday.mp4");
    assertTrue(a.renameTo(renamed));
    assertEquals(1, dao.replacePathByOldPath(renamed.getPath(), renamed.getName(), trip.getPath(), a.getPath()));
    assertNull(dao.findByPath(lower(a.getPath())));
    assertEquals("holiday.mp4", dao.findByPath(lower(renamed.getPath())).getTitle());

    // delete a video
    File b = new File(trip, "b.MKV");
    assertTrue(b.delete());
    assertEquals(1, dao.deleteByPaths(lower(b.getPath())));
    assertEquals(2, dao.getAll().size());

    // hide a folder: it leaves the folder list and shows among the hidden ones
    MediaDatabase.Companion.getDatabaseInstance().ignorePathDao()
        .insertIgnorePaths(Collections.singletonList(new com.galrifen.md.database.entity.IgnorePath(clips.getPath(), 1, 1L)));
    List<VideoFolderInfo> hidden = dao.getVideoFolders();
    assertEquals(1, hidden.size());
    assertEquals(clips.getPath(), hidden.get(0).getPath());
    List<String> ignored = Collections.singletonList(lower(clips.getPath()));
    List<VideoFolderInfo> shown = dao.getVideoFolderInfosFiltered(both, none, both, ignored);
    assertEquals(1, shown.size());
    assertEquals(trip.getPath(), shown.get(0).getPath());
    assertFalse(titles(dao.findVisibleVideosDesc(both, "size", -1, none, both, ignored)).contains("c.avi"));
    assertNotNull(dao.findById(bySize.get(1).getId()));
  }

  private static List<String> titles(List<VideoInfo> list) {
    List<String> out = new ArrayList<>();
    for (VideoInfo v : list) {
      out.add(v.getTitle());
    }
    return out;
  }
}
