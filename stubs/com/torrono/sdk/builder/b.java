// Stands in for the Torrono ad SDK (in-house, not served by any registry): a load answers one plain ad, no network.
package com.torrono.sdk.builder;

import android.content.Context;

import com.torrono.sdk.callback.c;
import com.torrono.sdk.response.AdContent;

import java.util.HashMap;
import java.util.Map;

/** The interstitial builder of one unit id. */
public class b {
    /** The listener of each unit id. */
    public static final Map<String, c> h = new HashMap<>();
    public final Context context;
    /** The unit id. */
    public final String b;
    public c g;
    public AdContent adContent;

    public b(Context context, String unitId) {
        this.context = context;
        this.b = unitId;
    }

    /** Loads: the stand-in answers at once with one plain ad. */
    public void a() {
        adContent = AdContent.plain();
        if (g != null) {
            g.e();
        }
    }
}
