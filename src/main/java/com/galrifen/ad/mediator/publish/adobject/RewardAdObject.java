/*
 * Rewarded video ad shown from an Activity, with a completion callback.
 */
package com.galrifen.ad.mediator.publish.adobject;

import android.app.Activity;

public interface RewardAdObject extends AdObject {
    void showRewardVideo(Activity activity, Runnable completeCallback);
}
