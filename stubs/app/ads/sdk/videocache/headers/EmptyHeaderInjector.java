// Stands in for the Torrono ad SDK's video cache header injector that adds no headers (not served by any registry).
package app.ads.sdk.videocache.headers;

public class EmptyHeaderInjector {
}
