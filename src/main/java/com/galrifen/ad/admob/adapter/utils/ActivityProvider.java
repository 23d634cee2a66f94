/*
 * Supplies an Activity on demand; the factory passes one to the interstitial adapter.
 */
package com.galrifen.ad.admob.adapter.utils;

import android.app.Activity;

public interface ActivityProvider {
    Activity getActivity();
}
