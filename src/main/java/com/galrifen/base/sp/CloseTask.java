/*
 * Runnable that loads an SpStore's file at most once while holding the store's monitor, then marks
 * it loaded and wakes every thread waiting on the store.
 */
package com.galrifen.base.sp;

public class CloseTask implements Runnable {

    public final SpStore owner;

    public CloseTask(SpStore owner) {
        this.owner = owner;
    }

    public void run() {
        synchronized(this.owner) {
            // Checking under the lock keeps a second run from loading again once another thread
            // has finished.
            if(!this.owner.loaded) {
                this.owner.loadFromFile(false);
                this.owner.loaded = true;
                this.owner.notifyAll();
            }

        }
    }

}
