package app.download.task;

import com.galrifen.player.common.init.CommonUtils;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;

import app.ads.core.storage.db.AdDownloadDatabase;
import app.ads.core.storage.entity.DownloadRecord;
import app.download.AdDownloadManager;
import app.download.info.DownloadInfo;

/**
 * One download of the ad downloader: it fetches the record's url into its file (resuming what is there) and tells its
 * listeners: complete when it starts, resume on progress, pause, attach with the file when it is done.
 * Status: 0 new, 1 waiting, 2 downloading, 3 paused, 4 failed, 5 done.
 */
public class AdItem implements Runnable {
    public final DownloadRecord record;
    public final Map<String, DownloadTaskListener> holders = new ConcurrentHashMap<>();
    private volatile boolean stopped;
    private Future<?> future;

    public AdItem(DownloadRecord record) {
        this.record = record;
    }

    public void start() {
        stopped = false;
        record.status = 1;
        save();
        future = AdDownloadManager.Holder.INSTANCE.store.submit(this);
    }

    public void pause() {
        cancel(record);
        record.status = 3;
        save();
        CommonUtils.postToMainThread(() -> {
            for (DownloadTaskListener l : holders.values()) l.pause(record);
        });
    }

    /** Stops the download where it is. */
    public void cancel(DownloadRecord r) {
        stopped = true;
        if (future != null) future.cancel(true);
    }

    /** Drops the listeners. */
    public void release() {
        holders.clear();
    }

    @Override
    public void run() {
        record.status = 2;
        CommonUtils.postToMainThread(() -> {
            for (DownloadTaskListener l : holders.values()) l.complete(record);
        });
        File file = new File(record.filePath);
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(((DownloadInfo) record.info).url).openConnection();
            long done = file.length();
            if (done > 0) conn.setRequestProperty("Range", "bytes=" + done + "-");
            if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) done = 0;
            record.totalBytes = done + conn.getContentLengthLong();
            try (InputStream in = conn.getInputStream(); RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                out.seek(done);
                byte[] buf = new byte[8192];
                long since = System.currentTimeMillis(), sinceBytes = done;
                int n;
                while (!stopped && (n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    done += n;
                    record.downloadedBytes = done;
                    record.progress = record.totalBytes > 0 ? (float) done / record.totalBytes : 0f;
                    long now = System.currentTimeMillis();
                    if (now - since >= 500) {
                        record.speed = (done - sinceBytes) * 1000 / (now - since);
                        since = now;
                        sinceBytes = done;
                        CommonUtils.postToMainThread(() -> {
                            for (DownloadTaskListener l : holders.values()) l.resume(record);
                        });
                    }
                }
            }
            if (stopped) return;
            record.status = 5;
            record.progress = 1f;
            save();
            CommonUtils.postToMainThread(() -> {
                for (DownloadTaskListener l : holders.values()) l.attach(file, record);
            });
        } catch (Exception e) {
            if (stopped) return;
            record.status = 4;
            save();
            CommonUtils.postToMainThread(() -> {
                for (DownloadTaskListener l : holders.values()) l.resume(record);
            });
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    private void save() {
        AdDownloadDatabase database = AdDownloadDatabase.Holder.INSTANCE;
        database.lock.lock();
        try {
            database.db.replace("download", null, database.toContentValues(record));
        } finally {
            database.lock.unlock();
        }
    }
}
