package app.ads.core.storage.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

import app.ads.core.storage.entity.DownloadRecord;

/** The ad downloader's database, in the SDK's application context. */
public class AdDownloadDatabase extends DownloadDao {

    public AdDownloadDatabase(Context context) {
        db = new SQLiteOpenHelper(context, "ad_download.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE download (tag TEXT PRIMARY KEY, adId TEXT, name TEXT, filePath TEXT, status INTEGER,"
                    + " progress REAL, downloadedBytes INTEGER, totalBytes INTEGER, speed INTEGER, date INTEGER, info BLOB)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
    }

    public ContentValues toContentValues(DownloadRecord r) {
        ContentValues v = new ContentValues();
        v.put("tag", r.tag);
        v.put("adId", r.adId);
        v.put("name", r.name);
        v.put("filePath", r.filePath);
        v.put("status", r.status);
        v.put("progress", r.progress);
        v.put("downloadedBytes", r.downloadedBytes);
        v.put("totalBytes", r.totalBytes);
        v.put("speed", r.speed);
        v.put("date", r.date);
        if (r.info != null) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(r.info);
            } catch (IOException e) {
                e.printStackTrace();
            }
            v.put("info", bytes.toByteArray());
        }
        return v;
    }

    public static class Holder {
        public static final AdDownloadDatabase INSTANCE = new AdDownloadDatabase(cn.bingoogolapple.qrcode.core.a.appContext);
    }
}
