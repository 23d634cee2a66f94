// Stands in for the Torrono ad SDK (in-house, not served by any registry): a load answers one plain ad, no network.
package com.torrono.sdk.callback;

import com.torrono.sdk.statics.ErrorCode;

/** Full-screen and banner ad events: a click, b shown, c failed, d closed, e loaded. */
public interface c {
    void a();

    void b();

    void c(ErrorCode error);

    void d();

    void e();
}
