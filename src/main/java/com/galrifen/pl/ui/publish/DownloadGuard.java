/*
 * A single boolean check taking a Context and a no-argument callback.
 */
package com.galrifen.pl.ui.publish;

import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public interface DownloadGuard {
    boolean check(Context context, Function0<Unit> onAllowed);
}
