package com.galrifen.base.sp;

import android.os.FileObserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A key-value store kept in a properties file; a watcher reloads it when the file changes and
 * tells the listeners.
 */
public class SpStore {
    public final String filePath;
    public final Properties values = new Properties();
    public final List<Runnable> listeners = new CopyOnWriteArrayList<>();
    public boolean loaded;
    public FileWatcher watcher;

    public SpStore(String filePath) {
        this.filePath = filePath;
    }

    public void loadFromFile(boolean notify) {
        Properties read = new Properties();
        File file = new File(filePath);
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                read.load(in);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        synchronized (values) {
            values.clear();
            values.putAll(read);
        }
        if (notify) {
            for (Runnable listener : listeners) {
                listener.run();
            }
        }
    }

    public class FileWatcher extends FileObserver {
        public FileWatcher(String path, int mask) {
            super(path, mask);
        }

        @Override
        public void onEvent(int event, String path) {
            loadFromFile(true);
        }
    }
}
