// Stands in for the Torrono ad SDK (in-house, not served by any registry): a load answers one plain ad, no network.
package com.torrono.sdk.response;

import java.util.ArrayList;
import java.util.List;

/** One ad as the server describes it. */
public class AdContent {
    public String title;
    public List<Image> image;
    public List<String> click_trackers;

    /** The stand-in ad: a title and one placeholder image. */
    public static AdContent plain() {
        AdContent ad = new AdContent();
        ad.title = "Torrono ad";
        ad.image = new ArrayList<>();
        ad.image.add(new Image());
        ad.click_trackers = new ArrayList<>();
        return ad;
    }
}
