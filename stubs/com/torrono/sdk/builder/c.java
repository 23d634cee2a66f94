// Stands in for the Torrono ad SDK (in-house, not served by any registry): a load answers one plain ad, no network.
package com.torrono.sdk.builder;

import android.content.Context;

import com.torrono.sdk.callback.j;
import com.torrono.sdk.response.Ad;
import com.torrono.sdk.response.AdContent;

/** The native builder of one unit id. */
public class c {
    public final Context context;
    public final String unitId;
    public j g;
    /** The loaded ad. */
    public AdContent c;

    public c(Context context, String unitId) {
        this.context = context;
        this.unitId = unitId;
    }

    /** Loads: the stand-in answers at once with one plain ad. */
    public void a() {
        c = AdContent.plain();
        if (g != null) {
            g.d(new Ad(c.title, c.desc, "Open"));
        }
    }
}
