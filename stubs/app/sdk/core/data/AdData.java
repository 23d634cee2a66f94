// Stands in for the Torrono ad SDK (in-house, not served by any registry): a load answers one plain ad, no network.
package app.sdk.core.data;

import com.torrono.sdk.response.AdContent;

/** A loaded ad. */
public class AdData {
    public final AdContent content;

    public AdData(AdContent content) {
        this.content = content;
    }
}
