package com.galrifen.base.sp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galrifen.bs.AppGlobals;

import java.io.File;
import java.io.FileWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsStorageTest {

  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void preferencesKeepWhatIsPut() {
    Context context = RuntimeEnvironment.getApplication();
    AppGlobals.context = context;

    SharedPreferencesUtils.putString2("last_folder", "/sdcard/Movies");
    SharedPreferencesUtils.putLong2("last_seen", 42L);
    assertEquals("/sdcard/Movies", SharedPreferencesUtils.getString2("last_folder"));
    assertEquals(42L, SharedPreferencesUtils.getLong2("last_seen"));
    assertEquals("", SharedPreferencesUtils.getString2("missing"));

    // the legacy reader looks in its own preferences file
    SharedPreferencesUtils.getPreferences(context, SpHelper.prefsName).edit().putBoolean("night", true).commit();
    assertTrue(SpHelper.getBooleanPref("night", false));
    assertFalse(SpHelper.getBooleanPref("other", false));
  }

  @Test
  public void fileStoreLoadsOnceAndCreatesItsFile() throws Exception {
    File file = new File(tmp.getRoot(), "store.prop");
    SpStore store = new SpStore(file.getPath());
    new FileInitTask(store).run();
    assertTrue(file.exists());
    assertTrue(store.watcher != null);

    try (FileWriter w = new FileWriter(file)) {
      w.write("volume=7\n");
    }
    new CloseTask(store).run();
    assertTrue(store.loaded);
    assertEquals("7", store.values.getProperty("volume"));

    // already loaded: a second close task reads nothing new
    try (FileWriter w = new FileWriter(file)) {
      w.write("volume=9\n");
    }
    new CloseTask(store).run();
    assertEquals("7", store.values.getProperty("volume"));
  }
}
