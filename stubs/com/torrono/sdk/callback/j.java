// Stands in for the Torrono ad SDK (in-house, not served by any registry): a load answers one plain ad, no network.
package com.torrono.sdk.callback;

import com.torrono.sdk.response.Ad;
import com.torrono.sdk.statics.ErrorCode;

/** Native ad events: a clicked, b shown, c failed, d loaded, e destroyed. */
public interface j {
    void a();

    void b();

    void c(ErrorCode error);

    void d(Ad ad);

    void e();
}
