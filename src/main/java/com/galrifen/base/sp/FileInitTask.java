/*
 * Runnable that makes sure the store's file exists, then attaches a FileWatcher for that path to
 * the store and starts it only when listeners are already registered.
 */
package com.galrifen.base.sp;

import java.io.File;

public class FileInitTask implements Runnable {

    public final SpStore owner;

    public FileInitTask(SpStore owner) {
        this.owner = owner;
    }

    public void run() {
        try {
            File file = new File(this.owner.filePath);
            if(!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.owner.watcher = this.owner.new FileWatcher(this.owner.filePath, 2);
        if(this.owner.listeners.size() > 0) {
            this.owner.watcher.startWatching();
        }

    }
}
