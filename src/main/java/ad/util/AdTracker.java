/*
 * Fires tracking URLs for impressions and clicks through AdRequestBuilder and retries failures.
 * reportCounts holds two kinds of keys: a flag per tracker name, set to 1, and an attempt counter
 * per "name : url" key.
 */
package ad.util;

import com.torrono.sdk.callback.RewardAdListener;
import com.torrono.sdk.response.AdContent;
import com.galrifen.player.common.init.CommonUtils;

import ad.sdk.core.net.error.AdFailure;
import ad.core.listener.RequestListener;
import ad.sdk.core.net.request.AdRequestBuilder;
import app.net.request.BaseRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdTracker {

    public static Map<String, Integer> reportCounts = new HashMap<>();

    /**
     * The name flag is set even when the list is empty or null.
     */
    public static void reportImpressions(List<String> impressions) {
        reportCounts.put("reportImpressions", 1);
        if (CommonUtils.isListEmpty(impressions)) {
            return;
        }
        for (int i = 0; i < impressions.size(); i++) {
            sendTracker("reportImpressions", impressions.get(i), null);
        }
    }

    /**
     * Only the ad's click_trackers list is sent; a null ad or an empty list sends nothing.
     */
    public static void reportClicks(AdContent adInfo) {
        reportCounts.put("reportClickTrackers", 1);
        if (adInfo == null) {
            return;
        }

        if (!CommonUtils.isListEmpty(adInfo.click_trackers)) {
            for (String url : adInfo.click_trackers) {
                sendTracker("reportClickTrackers", url, null);
            }
        }
    }

    public static void sendTracker(String name, String url, RewardAdListener reward) {
        // Only URLs beginning with "http" are requested; anything else is ignored without a
        // report.
        if (url.startsWith("http") || url.startsWith("https")) {
            BaseRequest builder = new AdRequestBuilder<>(url);
            builder.execute(new RequestListener() {

                @Override
                public void onSuccess(AdFailure<String> response) {
                    reportCounts.put(name, 1);
                    // A success clears that url's attempt counter.
                    reportCounts.remove(name + " : " + url);
                    if (reward != null) {
                        reward.onUserEarnedReward();
                    }
                    AdLogger.debug(name + " : " + url);
                }

                @Override
                public void onFailure(AdFailure<String> response) {
                    // retry while fewer than three attempts were made for this url, then reset its counter
                    String key = name + " : " + url;
                    // Trace: the first failure finds null, stores 2 and retries; the second stores
                    // 3 and retries; the third finds 3 and stores 1. A later failure of the same
                    // url therefore starts a fresh round.
                    Integer attempts = reportCounts.get(key);
                    int count = 1;
                    if (attempts == null || attempts < 3) {
                        count = (attempts == null ? 1 : attempts) + 1;
                        reportCounts.put(key, count);
                        // Retries pass a null reward, so onUserEarnedReward fires only when the
                        // first attempt succeeds.
                        sendTracker(name, url, null);
                        return;
                    }
                    reportCounts.put(key, count);
                }
            });
        }
    }
}
