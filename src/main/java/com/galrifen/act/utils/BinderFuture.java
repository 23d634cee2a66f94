/*
 * Hands a service binder from the connection callback to a waiting thread through a one-slot
 * blocking queue. onServiceConnected stores only the first binder it gets, and awaitBinder blocks
 * until that binder is present.
 */
package com.galrifen.act.utils;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.LinkedBlockingQueue;

public final class BinderFuture implements ServiceConnection {
    public final LinkedBlockingQueue<IBinder> queue = new LinkedBlockingQueue<>(1);
    public boolean taken;
    public boolean delivered;

    public BinderFuture(ActivationHelper helper) {
    }

    /**
     * Allowed once per instance, and a second call throws IllegalStateException; the flag is set
     * before blocking, so an interrupted wait also uses up that one call.
     */
    public IBinder awaitBinder() throws InterruptedException {
        if (this.taken) {
            throw new IllegalStateException();
        } else {
            this.taken = true;
            IBinder binder = this.queue.take();
            return binder;
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        if (!this.delivered) {
            try {
                this.queue.put(service);
                this.delivered = true;
            } catch (InterruptedException e) {
            }

        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
