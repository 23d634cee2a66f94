// Stands in for the Torrono ad SDK (in-house, not served by any registry): a load answers one plain ad, no network.
package com.torrono.sdk.response;

/** The texts of a loaded native ad. */
public class Ad {
    public final String title;
    public final String desc;
    public final String adBtn;

    public Ad(String title, String desc, String adBtn) {
        this.title = title;
        this.desc = desc;
        this.adBtn = adBtn;
    }
}
