// Stands in for the Torrono ad SDK's video cache size limit (not served by any registry).
package app.ads.sdk.videocache.file;

public class SizeLimiter extends CacheWorker {

    public final long maxSize;

    public SizeLimiter(long maxSize) {
        this.maxSize = maxSize;
    }
}
