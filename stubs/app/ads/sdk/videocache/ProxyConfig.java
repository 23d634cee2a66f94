// Stands in for the Torrono ad SDK's video cache configuration (not served by any registry).
package app.ads.sdk.videocache;

import java.io.File;

import app.ads.sdk.videocache.file.FileNameHasher;
import app.ads.sdk.videocache.file.SizeLimiter;
import app.ads.sdk.videocache.headers.EmptyHeaderInjector;
import app.ads.sdk.videocache.sourcestorage.SourceInfoStore;

public class ProxyConfig {

    public final File cacheRoot;
    public final FileNameHasher nameGenerator;
    public final Object diskUsage;
    public final SourceInfoStore sourceInfoStorage;
    public final EmptyHeaderInjector headerInjector;

    public ProxyConfig(File cacheRoot, FileNameHasher nameGenerator, SizeLimiter diskUsage,
            SourceInfoStore sourceInfoStorage, EmptyHeaderInjector headerInjector) {
        this.cacheRoot = cacheRoot;
        this.nameGenerator = nameGenerator;
        this.diskUsage = diskUsage;
        this.sourceInfoStorage = sourceInfoStorage;
        this.headerInjector = headerInjector;
    }
}
