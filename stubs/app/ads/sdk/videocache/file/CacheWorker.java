// Stands in for the Torrono ad SDK's video cache disk worker (not served by any registry): a touch marks a cached file as just used.
package app.ads.sdk.videocache.file;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CacheWorker {

    public final ExecutorService worker = Executors.newSingleThreadExecutor();

    public class TouchTask implements Runnable {
        private final File file;

        public TouchTask(File file) {
            this.file = file;
        }

        @Override
        public void run() {
            file.setLastModified(System.currentTimeMillis());
        }
    }
}
