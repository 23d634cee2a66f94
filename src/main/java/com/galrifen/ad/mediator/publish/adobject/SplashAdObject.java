/*
 * Splash ad shown from an Activity, either plainly or with a Kotlin callback that receives a
 * Boolean result.
 */
package com.galrifen.ad.mediator.publish.adobject;

import android.app.Activity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public interface SplashAdObject extends AdObject {
    void showSplash(Activity act);

    void showWithCallback(Activity ctx, Function1<? super Boolean, Unit> completeCallback);
}
