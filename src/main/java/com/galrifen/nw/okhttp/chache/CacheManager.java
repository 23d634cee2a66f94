/*
 * Stores string responses as files in an "httpCache" directory through a DiskLruCache, each file
 * holding a header followed by the raw bytes. init must run before put, because put uses diskCache
 * directly. init creates the cache and its directory, or sums the sizes of existing files into
 * totalSize and trims when that exceeds maxSize. put builds a CacheEntry whose expiry times are
 * now plus the timeout, writes it while holding a lock on the cache, and adds the file length to
 * totalSize. isReady reports whether init has created the cache.
 */
package com.galrifen.nw.okhttp.chache;

import android.text.TextUtils;
import android.util.Log;

import com.galrifen.network.okhttp.RequestSigner;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class CacheManager {

    public static CacheManager instance;

    public DiskLruCache diskCache;


    public List<String> keys;

    public CacheManager() {
        keys = new ArrayList<>();
    }

    public static CacheManager getInstance() {
        if (instance == null) {
            synchronized (CacheManager.class) {
                if (instance == null) {
                    instance = new CacheManager();
                }
            }
        }
        return instance;
    }

    public void init() {
        File cacheDir = new File(RequestSigner.getCacheDir(), "httpCache");
        DiskLruCache cache = new DiskLruCache(cacheDir);
        diskCache = cache;
        // put locks the same cache object, so size accounting and file writes from the two methods
        // do not interleave.
        synchronized (cache) {
            try {
                if (!cache.rootDir.exists()) {
                    if (!cache.rootDir.mkdirs()) {
                        Log.e("DiskCache", "Can't create root dir : " + cache.rootDir.getAbsolutePath());
                    }
                } else {
                    // Sum up the size of the files already on disk and trim if over the limit
                    for (File file : cache.rootDir.listFiles()) {
                        // Counts files left from earlier runs, e.g. files of 300 and 500 bytes
                        // start totalSize at 800.
                        cache.totalSize += file.length();
                    }
                    if (cache.totalSize > cache.maxSize) {
                        cache.trimToSize();
                    }
                }
            } catch (Exception e) {
                // Any failure here, including a null result from listFiles, is only logged;
                // diskCache stays assigned.
                Log.e("DiskCache", "Initialize error");
            }
        }
    }

    public boolean isReady() {
        return diskCache != null;
    }

    public void put(String key, String s, long timeOut) {
        CacheEntry entry = new CacheEntry();
        // Stores the character count, which can be smaller than data.length for non-ASCII text.
        entry.size = s.length();
        entry.serverDate = System.currentTimeMillis();
        // A timeout of 60000 at time T gives an expiry of T+60000.
        entry.ttl = System.currentTimeMillis() + timeOut;
        entry.softTtl = System.currentTimeMillis() + timeOut;
        entry.data = s.getBytes();
        DiskLruCache cache = diskCache;
        synchronized (cache) {
            // A null or empty key skips writing, and the entry is dropped.
            if (!TextUtils.isEmpty(key)) {
                File file = cache.getFile(key);
                OutputStream stream = null;
                try {
                    stream = new BufferedOutputStream(new FileOutputStream(file));
                    // The header is written before the body so a reader can parse the metadata
                    // first and then the data.
                    new DiskLruCache.Header(key, entry).write(stream);
                    stream.write(entry.data);
                    stream.close();
                    cache.totalSize += file.length();
                } catch (IOException e) {
                    Log.e("DiskCache", "Put error key=" + key + " entry=" + entry + " error=" + e.getMessage());
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException ignored) {
                        }
                    }
                    // A partly written file is removed; totalSize was never increased for it, so
                    // the count stays correct.
                    file.delete();
                }
            }
        }
    }

}
