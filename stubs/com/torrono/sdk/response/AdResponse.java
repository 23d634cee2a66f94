// Stands in for the Torrono ad SDK (in-house, not served by any registry): a load answers one plain ad, no network.
package com.torrono.sdk.response;

import java.util.List;

/** The data of an ad request's answer: its ads. */
public class AdResponse {
    public List<AdContent> ads;
}
