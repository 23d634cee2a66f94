// Stands in for ByteDance BoostMultiDex (not served): on Android 5+ the runtime loads every dex of the app itself, so install has nothing to add.
package com.bytedance.boost_multidex;

import android.content.Context;

public final class BoostMultiDex {

    public static void install(Context context) {
    }
}
