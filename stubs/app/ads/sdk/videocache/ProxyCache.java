// Stands in for the Torrono ad SDK's local video cache proxy (not served by any registry): no server runs, so a ping never answers and callers keep the original URL.
package app.ads.sdk.videocache;

public class ProxyCache {

    public final ProxyConfig config;
    public final ProxyPinger pinger;
    public final int port = 0;

    public ProxyCache(ProxyConfig config) {
        this.config = config;
        this.pinger = new ProxyPinger("127.0.0.1", port);
    }
}
