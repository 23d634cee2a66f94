package com.galrifen.player.ui.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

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
import com.galrifen.player.ui.fragment.MediaManagerFragment;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * J31: the splash schedules the media reminders; when the storage one runs with storage above its bounds, its notification
 * posts, and a tap goes through MediaReceiver to MainActivity with the media manager's page link.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = QuantumApplication.class, shadows = {ShadowHiddenApiBypass.class, ShadowNamedNetworkInfo.class, ShadowPrimaryStorage.class})
public class MediaReminderTest {

  private static LocalApi api;

  /** The served config's bounds: any used space and any media size count as running out. */
  @BeforeClass
  public static void serve() throws Exception {
    api = new LocalApi("{\"app_ui\":{\"media_manager\":{\"used_space\":-1,\"media_space\":-1}}}");
  }

  @Test
  public void storageReminderPostsAndItsTapOpensTheMediaManager() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    MainActivity main = AppStart.home();
    assertNotNull(api.await("GET /api/appconfig/config/get"));
    List<WorkInfo> space = WorkManager.getInstance(app).getWorkInfosForUniqueWork("SpaceWorker").get();
    assertEquals(WorkInfo.State.ENQUEUED, space.get(0).getState());
    assertEquals(WorkInfo.State.ENQUEUED, WorkManager.getInstance(app).getWorkInfosForUniqueWork("NotWatchWorker").get().get(0).getState());

    NotificationManager notifications = app.getSystemService(NotificationManager.class);
    // the job scheduler runs the work (as `adb shell cmd jobscheduler run` does)
    WorkManagerImpl.getInstance(app).startWork(space.get(0).getId().toString());
    for (int i = 0; i < 200 && shadowOf(notifications).getNotification(261) == null; i++) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
    }
    Notification reminder = shadowOf(notifications).getNotification(261);
    assertNotNull(reminder);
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
