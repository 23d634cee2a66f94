// Stands in for the Torrono ad SDK's video cache source info store (not served by any registry).
package app.ads.sdk.videocache.sourcestorage;

import android.content.Context;

public class SourceInfoStore {

    public final Context context;

    public SourceInfoStore(Context context) {
        this.context = context;
    }
}
