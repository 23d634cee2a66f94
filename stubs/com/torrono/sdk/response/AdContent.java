// Stands in for the Torrono ad SDK (in-house, not served by any registry): a load answers one plain ad, no network.
package com.torrono.sdk.response;

import java.util.ArrayList;
import java.util.List;

/** One ad as the server describes it. */
public class AdContent implements java.io.Serializable {
    public String req_id;
    public String unitid;
    public String imp_id;
    public String creative_id;
    public String campaign_id;
    public String websiteId;
    public String platform;
    public String ad_type;
    public String show_type;
    public String action;
    public String app_bundle;
    public String title;
    public String desc;
    public Image icon;
    public List<Image> image;
    public Video video;
    public String proxyUrl;
    public boolean isLandscape;
    public long start;
    public List<String> imp_trackers;
    public List<String> click_trackers;
    public String link;
    public String deep_link;
    public String html;
    public String ad_btn;
    public String app_name;
    public String app_category;
    /** The unit id of the more-apps list shown with this ad. */
    public String more_app_tagid;
    /** Seconds before the ad can be closed. */
    public int skip_after;
    public float rating;
    public boolean clickAd;
    /** Whether a banner reported this ad's impression. */
    public boolean AdImpressed;
    /** Seconds after which a banner loads a new ad; 0 for none. */
    public int refresh_time;
    /** Whether the ad has loaded. */
    public boolean isLoad;
    public double bid_price;
    public String app_icon;
    /** The ad's VAST document, and its parsed form. */
    public String vast;
    public app.model.VastStruct mVastStruct;
    public RewardInfo reward_info;
    /** A video's length, "hh:mm:ss". */
    public String duration;

    /** The stand-in ad: a title and one placeholder image, shown as a static ad. */
    public static AdContent plain() {
        AdContent ad = new AdContent();
        ad.req_id = java.util.UUID.randomUUID().toString();
        ad.ad_type = "native";
        ad.show_type = "static";
        ad.title = "Torrono ad";
        ad.desc = "";
        ad.image = new ArrayList<>();
        ad.image.add(new Image());
        ad.icon = new Image();
        ad.imp_trackers = new ArrayList<>();
        ad.click_trackers = new ArrayList<>();
        ad.start = System.currentTimeMillis();
        return ad;
    }

    public String getVast() {
        return vast;
    }
}
