/*
 * Checks which of the given permissions are still denied. When none are, or the platform predates
 * runtime permissions, it reports completion at once through the stored callback. Otherwise it
 * asks an Activity for the permissions and leaves the callback stored in the static field.
 */
package com.galrifen.base.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {

  public static PermissionHelper.PermissionCallback callback;

  public interface PermissionCallback {

    /**
     * Called when no permission has to be requested.
     */
    void onFinished();
  }

  @TargetApi(Build.VERSION_CODES.M)
  public static void request(@NonNull Context context, @NonNull int requestCode, @NonNull
          String[] permissions, PermissionCallback cb) {
    callback = cb;

    List list = new ArrayList();
    for (String permission : permissions) {
      if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED) {
        list.add(permission);
      }
    }
    String[] realPermissions = (String[]) list.toArray(new String[list.size()]);

    // Below API 23 the callback fires even when permissions were denied, and it is cleared so it
    // fires only once.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || realPermissions.length <= 0) {
      if (callback != null) {
        callback.onFinished();
        callback = null;
      }
      return;
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (context instanceof Activity) {
        ActivityCompat.requestPermissions((Activity) context, permissions, requestCode);
      } else {
        // A non-Activity context throws here, after the callback was already stored.
        throw new IllegalArgumentException("Context must be an Activity");
      }
    }
  }
}
