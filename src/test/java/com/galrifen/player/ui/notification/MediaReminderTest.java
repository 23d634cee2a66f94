package com.galrifen.player.ui.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.usage.StorageStatsManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.storage.StorageManager;
import android.view.View;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.galrifen.player.common.QuantumApplication;
import com.galrifen.player.ui.activities.AppStart;
import com.galrifen.player.ui.activities.LocalApi;
import com.galrifen.player.ui.activities.MainActivity;
import com.galrifen.player.ui.activities.ShadowHiddenApiBypass;
import com.galrifen.player.ui.activities.ShadowNamedNetworkInfo;
import com.galrifen.player.ui.activities.ShadowPrimaryStorage;
import com.galrifen.player.ui.activities.ShadowPrimaryVolumeUuid;
import com.galrifen.player.ui.fragment.MediaManagerFragment;
import com.galrifen.player.video.VideoJobs;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The splash schedules the media reminders; when the storage one runs with the storage fuller than the served bound and more
 * video in the library under the storage root (in a folder of it) than the served media bound, its notification posts, and a tap
 * goes through MediaReceiver to MainActivity with the media manager's page link.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = QuantumApplication.class, shadows = {ShadowHiddenApiBypass.class, ShadowNamedNetworkInfo.class, ShadowPrimaryStorage.class,
    ShadowPrimaryVolumeUuid.class})
public class MediaReminderTest {

  private static LocalApi api;

  /** The served config's bounds: storage more than 50% used, and more than 10 MB of media under its root. */
  @BeforeClass
  public static void serve() throws Exception {
    api = new LocalApi("{\"app_ui\":{\"media_manager\":{\"used_space\":50,\"media_space\":10}}}");
  }

  /** A small mp4 of about 12 MB: a free box (space an mp4 may hold) after the clip, left sparse on the disk. */
  private static void video(File file) throws Exception {
    VideoJobs.mp4(file, 2);
    try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
      long end = out.length();
      out.seek(end);
      out.writeInt(12_000_000);
      out.writeBytes("free");
      out.setLength(end + 12_000_000);
    }
  }

  @Test
  public void storageReminderPostsAndItsTapOpensTheMediaManager() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    // the device: its storage 83.6% used, a video of about 12 MB in the app's folder on it, all-files access granted
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    shadowOf(app.getSystemService(StorageStatsManager.class)).setStorageDeviceFreeAndTotalBytes(StorageManager.UUID_DEFAULT, 10_500_000_000L, 64_000_000_000L);
    shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
    video(new File(VideoJobs.appFolder(), "clip.mp4"));
    MainActivity main = AppStart.home();
    View root = main.getWindow().getDecorView();
    VideoJobs.await("the video listed", () -> VideoJobs.shown(root, "clip") != null);
    assertNotNull(api.await("GET /api/appconfig/config/get"));
    List<WorkInfo> space = WorkManager.getInstance(app).getWorkInfosForUniqueWork("SpaceWorker").get();
    assertEquals(WorkInfo.State.ENQUEUED, space.get(0).getState());
    assertEquals(WorkInfo.State.ENQUEUED, WorkManager.getInstance(app).getWorkInfosForUniqueWork("NotWatchWorker").get().get(0).getState());

    NotificationManager notifications = app.getSystemService(NotificationManager.class);
    // the job scheduler runs the work (as `adb shell cmd jobscheduler run` does)
    WorkManagerImpl.getInstance(app).startWork(space.get(0).getId().toString());
    // the clock moves with the wait, as on a device
    VideoJobs.await("the storage reminder", () -> shadowOf(notifications).getNotification(261) != null);
    Notification reminder = shadowOf(notifications).getNotification(261);
    assertEquals("Storage is running low", shadowOf(reminder).getContentTitle().toString());

    reminder.contentIntent.send();
    shadowOf(Looper.getMainLooper()).idle();
    Intent open = shadowOf(app).getNextStartedActivity();
    assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
    assertTrue(open.getDataString(), open.getDataString().startsWith("playit://playerv2/page?url=action_media_manager"));
    AppStart.deliver(open); // MainActivity follows the link to the media manager's page
    assertTrue(AppStart.current(main) instanceof MediaManagerFragment);
  }
}
