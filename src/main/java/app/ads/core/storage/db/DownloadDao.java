package app.ads.core.storage.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import app.ads.core.storage.entity.DownloadRecord;

/** Reads and deletes the ad downloader's records (table "download"). */
public abstract class DownloadDao {
    public final ReentrantLock lock = new ReentrantLock();
    public SQLiteDatabase db;

    public List<DownloadRecord> query(String[] columns, String selection, String[] selectionArgs, String groupBy,
                                      String having, String orderBy, String limit) {
        List<DownloadRecord> list = new ArrayList<>();
        lock.lock();
        try (Cursor c = db.query("download", columns, selection, selectionArgs, groupBy, having, orderBy, limit)) {
            while (c.moveToNext()) {
                DownloadRecord r = new DownloadRecord();
                r.tag = c.getString(c.getColumnIndexOrThrow("tag"));
                r.adId = c.getString(c.getColumnIndexOrThrow("adId"));
                r.name = c.getString(c.getColumnIndexOrThrow("name"));
                r.filePath = c.getString(c.getColumnIndexOrThrow("filePath"));
                r.status = c.getInt(c.getColumnIndexOrThrow("status"));
                r.progress = c.getFloat(c.getColumnIndexOrThrow("progress"));
                r.downloadedBytes = c.getLong(c.getColumnIndexOrThrow("downloadedBytes"));
                r.totalBytes = c.getLong(c.getColumnIndexOrThrow("totalBytes"));
                r.speed = c.getLong(c.getColumnIndexOrThrow("speed"));
                r.date = c.getLong(c.getColumnIndexOrThrow("date"));
                byte[] info = c.getBlob(c.getColumnIndexOrThrow("info"));
                if (info != null) {
                    try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(info))) {
                        r.info = (Serializable) in.readObject();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                list.add(r);
            }
        } finally {
            lock.unlock();
        }
        return list;
    }

    public List<DownloadRecord> queryAll() {
        return query(null, null, null, null, null, null, null);
    }

    public void delete(String whereClause, String[] whereArgs) {
        lock.lock();
        try {
            db.delete("download", whereClause, whereArgs);
        } finally {
            lock.unlock();
        }
    }
}
