// Stands in for the Torrono ad SDK (in-house, not served by any registry): a load answers one plain ad, no network.
package com.torrono.sdk.response;

/** An ad image; the stand-in image has no address and is drawn as a placeholder. */
public class Image implements java.io.Serializable {
    public String url = "";
    public int w = 320;
    public int h = 180;
}
