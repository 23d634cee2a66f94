// Stands in for the Torrono ad SDK's video cache proxy pinger (not served by any registry): with no proxy server, a ping answers false.
package app.ads.sdk.videocache;

import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ProxyPinger {

    public final ExecutorService pingExecutor = Executors.newSingleThreadExecutor();
    private final String host;
    private final int port;

    public ProxyPinger(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String getPingUrl() {
        return String.format(Locale.US, "http://%s:%d/%s", host, port, "ping");
    }

    public class PingTask implements Callable<Boolean> {
        @Override
        public Boolean call() {
            return false;
        }
    }
}
