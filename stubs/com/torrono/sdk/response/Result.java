// Stands in for the Torrono ad SDK (in-house, not served by any registry): a load answers one plain ad, no network.
package com.torrono.sdk.response;

/** A server answer: its data. */
public class Result {
    public Object data;
}
