package com.galrifen.fb.custom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.galrifen.player.common.QuantumApplication;
import com.galrifen.player.ui.activities.AppStart;
import com.galrifen.player.ui.activities.MainActivity;
import com.galrifen.player.ui.activities.ShadowHiddenApiBypass;
import com.galrifen.player.ui.activities.ShadowNamedNetworkInfo;
import com.galrifen.player.ui.activities.ShadowPrimaryStorage;
import com.galrifen.feature.base.host.RecordedEvents;
import com.galrifen.feature.base.host.RequestBuilderFactory;
import com.galrifen.fb.custom.page.FeedbackFragment;
import com.galrifen.fb.custom.pojo.FeedbackParams;
import com.galrifen.fb.custom.pojo.FormInfo;
import com.sun.net.httpserver.HttpServer;
import com.veltetor.videoplaymd.R;
import io.github.prototypez.appjoint.AppJoint;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * J28 feedback, from the running app: the player's feedback menu opens the feedback form, which refuses an empty
 * description; a description, a picked image and the log folder go to the feedback API (temp upload for each file, then
 * the form) on a local server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = QuantumApplication.class, shadows = {ShadowHiddenApiBypass.class, ShadowNamedNetworkInfo.class, ShadowPrimaryStorage.class})
public class FeedbackSubmitTest {
  private static final byte[] JPEG = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 0, 16, 'J', 'F', 'I', 'F', 0, (byte) 0xFF, (byte) 0xD9};
  private static HttpServer server;
  private static final List<String> requests = Collections.synchronizedList(new ArrayList<>());
  private static final Map<String, byte[]> puts = new ConcurrentHashMap<>();

  /** The gallery as the picker's result names it: one image, with its file path in the DATA column. */
  public static class Gallery extends ContentProvider {
    static String path;

    @Override public boolean onCreate() { return true; }
    @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
      MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
      cursor.addRow(new Object[] {path});
      return cursor;
    }
    @Override public String getType(Uri uri) { return "image/jpeg"; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
  }

  @AfterClass
  public static void stop() {
    server.stop(0);
    System.clearProperty("api.host");
  }

  private static void await(BooleanSupplier done) throws InterruptedException {
    for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
      // the clock moves with the wait: frames run as it passes (AppStart pauses the Choreographer)
      shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(25));
      Thread.sleep(25);
    }
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** The API server, which the host setting points the app at before it starts. */
  @BeforeClass
  public static void startServer() throws Exception {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      String path = exchange.getRequestURI().getPath();
      byte[] body = exchange.getRequestBody().readAllBytes();
      String answer = "";
      if (path.equals("/sapi/media/mw/upload_tmp")) {
        String form = URLDecoder.decode(new String(body, StandardCharsets.UTF_8), "UTF-8");
        String name = form.replaceAll("(?s).*filename=([^&]*).*", "$1");
        answer = "{\"status\":1,\"data\":{\"filename\":\"" + name + "\",\"url_put\":\"http://127.0.0.1:"
            + server.getAddress().getPort() + "/put/" + name + "\"}}";
      } else if (path.startsWith("/put/")) {
        puts.put(path.substring(5), body);
      } else {
        // the API wraps its answer's data as a string
        answer = "{\"status\":1,\"data\":\"{\\\"feedback_id\\\":\\\"F-1\\\"}\"}";
      }
      String text = path.startsWith("/put/") ? "" : URLDecoder.decode(new String(body, StandardCharsets.UTF_8), "UTF-8");
      // the feedback API's requests (the started app asks its other APIs too)
      if (path.startsWith("/sapi/") || path.startsWith("/put/") || path.startsWith("/api/feedback/")) {
        requests.add(exchange.getRequestMethod() + " " + path + " " + text);
      }
      byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(bytes);
      }
    });
    server.start();
    System.setProperty("api.host", "http://127.0.0.1:" + server.getAddress().getPort());
  }

  @Test
  public void refusesEmptyDescriptionThenSendsTextImageAndLog() throws Exception {
    RecordedEvents stats = new RecordedEvents();
    AppJoint.register(RequestBuilderFactory.class, stats);
    MainActivity main = AppStart.home();

    File files = RuntimeEnvironment.getApplication().getFilesDir();
    File log = new File(files, "log/app.log");
    log.getParentFile().mkdirs();
    Files.write(log.toPath(), "player started\n".getBytes(StandardCharsets.UTF_8));
    File image = new File(files, "shot.jpg");
    Files.write(image.toPath(), JPEG);
    Gallery.path = image.getAbsolutePath();
    Robolectric.setupContentProvider(Gallery.class, "test.gallery");

    FormInfo description = new FormInfo("Description", true, 500, "textarea", null);
    FormInfo screenshots = new FormInfo("Screenshots", false, 4, "image", null);
    FormInfo video = new FormInfo("Recording", false, 1, "video", null);
    // the player's feedback menu opens the form with its fields
    main.getNavController().navigate(R.id.action_feedback,
        FeedbackFragment.Companion.createArguments(new FeedbackParams("player", Arrays.asList(description, video, screenshots))));
    AppStart.idle();
    FeedbackFragment fragment = (FeedbackFragment) AppStart.current(main);
    FragmentActivity activity = main;
    assertEquals(View.VISIBLE, fragment.requireView().findViewById(R.id.k1).getVisibility());
    assertFalse(fragment.submit());
    assertEquals("Please fill in: Description", ShadowToast.getTextOfLatestToast());
    assertTrue(requests.toString(), requests.isEmpty());

    // pick the image: the add tile asks for a picker, which answers with the gallery item
    LinearLayout images = fragment.requireView().findViewById(R.id.te);
    images.getChildAt(images.getChildCount() - 1).performClick();
    Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
    assertEquals(Intent.ACTION_PICK, pick.getAction());
    shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://test.gallery/images/1")));
    await(() -> screenshots.getValue() instanceof List && !((List<?>) screenshots.getValue()).isEmpty());
    String imageName = (String) ((List<?>) screenshots.getValue()).get(0);
    assertTrue(imageName, imageName.endsWith(".jpg"));
    assertArrayEquals(JPEG, puts.get(imageName));

    ((EditText) fragment.requireView().findViewById(R.id.etDes)).setText("The picture freezes after ten seconds");
    assertTrue(fragment.submit());
    await(() -> requests.size() >= 5 && "Thanks for your feedback!".equals(ShadowToast.getTextOfLatestToast()));

    assertEquals(5, requests.size());
    assertTrue(requests.get(0), requests.get(0).startsWith("POST /sapi/media/mw/upload_tmp") && requests.get(0).contains(imageName));
    assertTrue(requests.get(1), requests.get(1).startsWith("PUT /put/" + imageName));
    assertTrue(requests.get(2), requests.get(2).startsWith("POST /sapi/media/mw/upload_tmp") && requests.get(2).contains(".zip"));
    String logName = requests.get(3).split(" ")[1].substring(5);
    try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(puts.get(logName)))) {
      ZipEntry entry = zip.getNextEntry();
      assertEquals("app.log", entry.getName());
      assertEquals("player started\n", new String(zip.readAllBytes(), StandardCharsets.UTF_8));
    }
    String form = requests.get(4);
    assertTrue(form, form.startsWith("POST /api/feedback/feedback/add_feedback "));
    assertTrue(form, form.contains("key=player") && form.contains("log=" + logName));
    assertTrue(form, form.contains("The picture freezes after ten seconds") && form.contains(imageName));
    assertEquals("Thanks for your feedback!", ShadowToast.getTextOfLatestToast());
    assertTrue(stats.events.toString(), stats.events.contains("feedback_page {act=img, result=suc}"));
  }
}
