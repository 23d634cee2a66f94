package com.galrifen.player.ui.activities;

import android.os.Environment;
import android.os.storage.StorageManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStorageManager;

/** Robolectric's storage service lists no volumes; on a device the primary (emulated) storage lies on the internal volume. */
@Implements(StorageManager.class)
public class ShadowPrimaryVolumeUuid extends ShadowStorageManager {

  @Implementation
  protected UUID getUuidForPath(File path) throws IOException {
    if (path.getCanonicalPath().startsWith(Environment.getExternalStorageDirectory().getCanonicalPath())) return StorageManager.UUID_DEFAULT;
    throw new FileNotFoundException("Failed to find a storage device for " + path);
  }
}
