// Stands in for the Torrono ad SDK (in-house, not served by any registry): a load answers one plain ad, no network.
package com.torrono.sdk.response;

/** A server answer: its status (1 is success), message and data. */
public class Result {
    public int status;
    public String msg;
    public Object data;
}
