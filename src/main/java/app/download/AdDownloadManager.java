/*
 * Sets up one process-wide download manager: it creates the external "download" folder if needed,
 * an empty task map and queue, and tidies stored download records at startup. Every record whose
 * status is not 5 is read in date order, statuses 1, 2 and 3 are reset to 0, and all of them are
 * written back in one transaction under the database lock.
 */
package app.download;

import android.os.Environment;

import com.galrifen.player.common.init.CommonUtils;

import java.io.File;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import app.download.task.AdItem;
import app.download.task.DownloadQueue;
import app.ads.core.storage.db.DownloadDao;
import app.ads.core.storage.db.AdDownloadDatabase;
import app.ads.core.storage.entity.DownloadRecord;

public class AdDownloadManager {

    /**
     * Keyed by record tag; the install receiver looks tasks up and removes them by that tag.
     */
    public ConcurrentHashMap<String, AdItem> tasks;
    public DownloadQueue store;
    public String downloadDir;

    public AdDownloadManager() {
        downloadDir = Environment.getExternalStorageDirectory() + File.separator + "download" + File.separator;

        CommonUtils.mkdirsIfNeeded(downloadDir);
        store = new DownloadQueue();
        tasks = new ConcurrentHashMap<>();

        DownloadDao dao = AdDownloadDatabase.Holder.INSTANCE;
        List<DownloadRecord> downloadRecords = dao.query(null, "status not in(?)", new String[]{"5"}, null, null, "date ASC", null);
        // Records left in status 1, 2 or 3 are reset to 0
        for (DownloadRecord downloadRecord : downloadRecords) {
            if (downloadRecord.status == 1 || downloadRecord.status == 2 || downloadRecord.status == 3) {
                downloadRecord.status = 0;
            }
        }
        // Write all records back in one transaction
        AdDownloadDatabase database = AdDownloadDatabase.Holder.INSTANCE;
        // The unlock sits in finally after endTransaction, so a failed replace still ends the
        // transaction unmarked and frees the lock.
        database.lock.lock();
        try {
            database.db.beginTransaction();
            for (DownloadRecord downloadRecord : downloadRecords) {
                database.db.replace("download", null, database.toContentValues(downloadRecord));
            }
            database.db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.db.endTransaction();
            database.lock.unlock();
        }
    }

    public static class Holder {
        public static final AdDownloadManager INSTANCE = new AdDownloadManager();
    }
}
