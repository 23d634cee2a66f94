package com.galrifen.nw.okhttp.chache;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * One file a key under rootDir: a Header (the key and the entry's times), then the data. Callers lock this object.
 */
public class DiskLruCache {
    public final File rootDir;
    public long totalSize;
    public long maxSize = 5 * 1024 * 1024;

    public DiskLruCache(File rootDir) {
        this.rootDir = rootDir;
    }

    public File getFile(String key) {
        return new File(rootDir, String.valueOf(key.hashCode()));
    }

    /** The entry stored for key, or null when there is none, it was stored under another key, or it can't be read. */
    public synchronized CacheEntry getCache(String key) {
        File file = getFile(key);
        if (!file.exists()) {
            return null;
        }
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            if (!key.equals(in.readUTF())) {
                return null;
            }
            CacheEntry entry = new CacheEntry();
            entry.etag = in.readUTF();
            entry.serverDate = in.readLong();
            entry.ttl = in.readLong();
            entry.softTtl = in.readLong();
            entry.size = in.readLong();
            entry.data = new byte[in.readInt()];
            in.readFully(entry.data);
            return entry;
        } catch (IOException e) {
            removeCache(key);
            return null;
        }
    }

    public synchronized void removeCache(String key) {
        File file = getFile(key);
        long length = file.length();
        if (file.delete()) {
            totalSize -= length;
        }
    }

    /** Deletes the least recently written files until the total is within maxSize. */
    public synchronized void trimToSize() {
        File[] files = rootDir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        for (File file : files) {
            if (totalSize <= maxSize) {
                break;
            }
            long length = file.length();
            if (file.delete()) {
                totalSize -= length;
            }
        }
    }

    public static class Header {
        public final String key;
        public final CacheEntry entry;

        public Header(String key, CacheEntry entry) {
            this.key = key;
            this.entry = entry;
        }

        /** Writes the header and the data's length; the caller writes the data after it. */
        public void write(OutputStream stream) throws IOException {
            DataOutputStream out = new DataOutputStream(stream);
            out.writeUTF(key);
            out.writeUTF(entry.etag == null ? "" : entry.etag);
            out.writeLong(entry.serverDate);
            out.writeLong(entry.ttl);
            out.writeLong(entry.softTtl);
            out.writeLong(entry.size);
            out.writeInt(entry.data.length);
            out.flush();
        }
    }
}
