/*
 * Lets callers add their own settings to an AdMob request builder, given an adaptive flag.
 */
package com.galrifen.ad.admob.adapter.mediation;

import com.google.android.gms.ads.AdRequest;

public interface AdRequestConfigurer {
    /**
     * 配置请求参数
     */
    void configure(AdRequest.Builder builder, boolean isAdaptive);
}
