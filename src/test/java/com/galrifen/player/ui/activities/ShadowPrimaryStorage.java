package com.galrifen.player.ui.activities;

import android.os.Environment;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

/** Robolectric's user has no external storage volume until a test adds one; a device always has its primary one. */
@Implements(className = "android.os.Environment$UserEnvironment")
public class ShadowPrimaryStorage extends ShadowEnvironment.ShadowUserEnvironment {

  @Implementation
  protected File[] getExternalDirs() {
    File[] dirs = super.getExternalDirs();
    return dirs.length > 0 ? dirs : new File[] {Environment.getExternalStorageDirectory()};
  }
}
