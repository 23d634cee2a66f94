/*
 * Handles package added or replaced broadcasts for apps installed from ad downloads. The package
 * name is looked up in ApkInstaller.pendingInstalls to get a download tag. If a task exists for
 * that tag, it is released, its file and database row are deleted, it is removed from the
 * manager's map, and its cancel callback is posted to the main thread. When that task's record
 * holds a DownloadInfo with ad content, an "installed" report is then sent through AdReporter.
 */
package app.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.torrono.sdk.response.AdContent;
import com.galrifen.player.common.init.CommonUtils;

import java.io.File;
import java.util.HashMap;

import app.download.info.DownloadInfo;
import app.download.task.AdItem;
import app.download.task.DownloadTaskRunnable;
import app.ads.core.storage.db.DownloadDao;
import app.ads.core.storage.db.AdDownloadDatabase;
import app.ads.core.storage.entity.DownloadRecord;
import ad.util.AdLogger;
import ad.util.AdReporter;
import ad.util.ApkInstaller;
import ad.util.DeviceNetwork;

public class PackageInstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())
                || Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())) {
            Uri data = intent.getData();
            // A broadcast without a data URI gives an empty package name instead of throwing.
            String packageName = data != null ? data.getSchemeSpecificPart() : "";
            AdLogger.log(16, "TorroNo", "ACTION_PACKAGE_ADDED packageName:" + packageName);
            String tag = ApkInstaller.pendingInstalls.get(packageName);
            // Packages that have no tag in pendingInstalls are ignored.
            if (!TextUtils.isEmpty(tag)) {
                AdDownloadManager downloadManager = AdDownloadManager.Holder.INSTANCE;
                AdItem adItem = downloadManager.tasks.get(tag);
                // Stays null when no task exists for the tag. This also suppresses the report,
                // because the ad content is read only from this record.
                DownloadRecord downloadRecord = null;
                if (adItem != null) {
                    downloadRecord = adItem.record;
                    adItem.release();
                    String filePath = adItem.record.filePath;
                    if (!TextUtils.isEmpty(filePath)) {
                        CommonUtils.deleteRecursively(new File(filePath));
                    }
                    DownloadDao dao = AdDownloadDatabase.Holder.INSTANCE;
                    String str = adItem.record.tag;
                    dao.delete("tag=?", new String[]{str});
                    downloadManager.tasks.remove(adItem.record.tag);
                    // cancel runs on the receiving thread after the task has left the map. The
                    // posted runnable gets the same item and record.
                    DownloadRecord currentRecord = adItem.record;
                    adItem.cancel(currentRecord);
                    CommonUtils.postToMainThread(new DownloadTaskRunnable(adItem, currentRecord));
                }
                DownloadInfo downloadInfo = null;
                if (downloadRecord != null) {
                    // The record's info must be a DownloadInfo, or this cast throws
                    // ClassCastException.
                    downloadInfo = (DownloadInfo) downloadRecord.info;
                }
                AdContent adContent = null;
                if (downloadInfo != null) {
                    adContent = downloadInfo.adContent;
                }
                if (adContent != null) {
                    int cnt = AdReporter.retryCount;
                    HashMap<String, Object> hashMap = new HashMap<>();
                    AdReporter.putAdIds(hashMap, adContent);
                    AdReporter.putCommonParams(hashMap, adContent, context);
                    hashMap.put("act", "installed");
                    hashMap.put("type", adContent.action);
                    hashMap.put("website_id", adContent.websiteId);
                    hashMap.put("network", DeviceNetwork.getNetworkType(context));
                    hashMap.put("action", "ad_downloader");
                    AdReporter.sendReport(hashMap, context);
                }

            }
        }
    }
}
