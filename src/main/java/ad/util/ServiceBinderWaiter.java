/*
 * Hands the binder from onServiceConnected to a thread waiting in takeBinder through a one-slot
 * queue. takeBinder may be called once; a second call throws IllegalStateException. It blocks
 * until a binder arrives, and connection callbacks are delivered on the main thread, so it must be
 * called from another thread.
 */
package ad.util;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.LinkedBlockingQueue;

public final class ServiceBinderWaiter implements ServiceConnection {
    public boolean bound = false;
    public final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<>(1);

    public IBinder takeBinder() throws InterruptedException {
        if (bound) {
            throw new IllegalStateException();
        } else {
            bound = true;
            return binderQueue.take();
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        try {
            // put blocks while the slot is full; if interrupted, this binder is discarded.
            binderQueue.put(binder);
        } catch (InterruptedException e) {
            // ignored
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
