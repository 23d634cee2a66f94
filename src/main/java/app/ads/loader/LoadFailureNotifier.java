/*
 * Posted to the main thread when neither of an ad's images loads. It tells the listener the
 * resource load failed and reports a load failure with loadTime as it stood before image loading.
 */
package app.ads.loader;

import ad.util.AdReporter;

import com.torrono.sdk.builder.AdBuilder;
import com.torrono.sdk.statics.ErrorCode;

public final class LoadFailureNotifier implements Runnable {
    public final AdLoader2 loader;

    public LoadFailureNotifier(AdLoader2 loader) {
        this.loader = loader;
    }

    @Override
    public final void run() {
        if (this.loader.listener != null) {
            ((AdBuilder.LoadCallback) this.loader.listener).onLoadFailed(ErrorCode.FLATErrorCodeLoadResourceFailed);
        }
        AdReporter.reportLoadFail(this.loader.adContent, this.loader.loadTime, this.loader.context, this.loader.placement, 4003);
    }
}
