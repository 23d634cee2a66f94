/*
 * Opens the system package installer for a downloaded APK file and records which path belongs to
 * which download id. A FileProvider content URI is used on Android 7.0 and later, and a plain file
 * URI on older versions. Any error while launching is caught and printed, so callers never see an
 * exception from install.
 */
package ad.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ApkInstaller {

  /**
   * Filled in before the launch is tried, so a download id stays listed even if the installer
   * fails to start; reusing an id overwrites the earlier path.
   */
  public static Map<String, String> pendingInstalls = new HashMap<>();
   public static String appName ;

  public static void install(Context context, String downloadId, String apkPath, File apkFile) {
    Log.e("test", "install:" + downloadId + "," +apkFile.getAbsolutePath());
    pendingInstalls.put(downloadId, apkPath);
    try {
      Intent intent = new Intent(Intent.ACTION_VIEW);
      // NEW_TASK is required when the context passed in is not an Activity.
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      Uri apkUri;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        // For a package named a.b the authority is a.b.download.fileprovider, and it must match a
        // provider declared in the manifest or getUriForFile throws.
        String authority = context.getPackageName() + ".download.fileprovider";
        apkUri = FileProvider.getUriForFile(context, authority, apkFile);
        // Without this read grant the installer could not open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      } else {
        apkUri = Uri.fromFile(apkFile);
      }
      intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
      context.startActivity(intent);
    } catch (Throwable tr) {
      tr.printStackTrace();
    }

  }

}
