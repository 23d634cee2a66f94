/*
 * Native ad that binds its content into a NativeAdView and is released through destroy.
 */
package com.galrifen.ad.mediator.publish.adobject;

import android.content.Context;

import com.galrifen.ad.mediator.publish.NativeAdView;

public interface NativeAdObject extends AdObject {
    void bindNativeView(Context ctx, NativeAdView adView);

    void destroy();
}
