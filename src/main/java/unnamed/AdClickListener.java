/*
 * Handles clicks on an InMobi native ad view by reporting the click and opening its landing page,
 * then calling notifyImpression on the wrapper. Kinds 0 through 3 all run the same steps against
 * the InMobiNativeAd target, and any other kind throws a NullPointerException.
 */
package unnamed;

import android.view.View;

import com.inmobi.ads.InMobiNative;
import com.galrifen.ad.inmobi.adapter.adnative.InMobiNativeAd;

public final class AdClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public AdClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        if (kind != 0) {
            if (kind != 1) {
                if (kind != 2) {
                    if (kind != 3) {
                        // Reached only when kind is not 0, 1, 2 or 3.
                        throw null;
                    }
                    InMobiNative inMobiNative = ((InMobiNativeAd) this.target).nativeAd;
                    // When nativeAd is null the click report is skipped, but notifyImpression
                    // below still runs.
                    if (inMobiNative != null) {
                        inMobiNative.reportAdClickAndOpenLandingPage();
                    }
                    ((InMobiNativeAd) this.target).notifyImpression();
                } else {
                    InMobiNative inMobiNative2 = ((InMobiNativeAd) this.target).nativeAd;
                    if (inMobiNative2 != null) {
                        inMobiNative2.reportAdClickAndOpenLandingPage();
                    }
                    ((InMobiNativeAd) this.target).notifyImpression();
                }
            } else {
                InMobiNative inMobiNative3 = ((InMobiNativeAd) this.target).nativeAd;
                if (inMobiNative3 != null) {
                    inMobiNative3.reportAdClickAndOpenLandingPage();
                }
                ((InMobiNativeAd) this.target).notifyImpression();
            }
        } else {
            // Kind 0 follows the same steps as kinds 1, 2 and 3: report the click if an ad is
            // loaded, then record the impression.
            InMobiNative inMobiNative4 = ((InMobiNativeAd) this.target).nativeAd;
            if (inMobiNative4 != null) {
                inMobiNative4.reportAdClickAndOpenLandingPage();
            }
            ((InMobiNativeAd) this.target).notifyImpression();
        }
    }
}
