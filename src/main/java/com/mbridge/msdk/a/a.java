/*
 * Declares a final subclass that only forwards its Context to the superclass constructor.
 */
package com.mbridge.msdk.a;

import android.content.Context;

public final class a extends com.mbridge.msdk.foundation.same.net.g.b {
    public a(Context context) {
        super(context);
    }
}
