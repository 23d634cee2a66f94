// Stands in for the Torrono ad SDK (in-house, not served by any registry): a load answers one plain ad, no network.
package com.torrono.sdk.response;

import java.util.List;

/** The video of a video ad, with the trackers of its progress points. */
public class Video implements java.io.Serializable {
    public String url;
    public List<String> imp2_trackers;
    public List<String> imp5_trackers;
    public List<String> imp7_trackers;
}
