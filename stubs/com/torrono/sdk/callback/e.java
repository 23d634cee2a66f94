// Stands in for the Torrono ad SDK (in-house, not served by any registry): a load answers one plain ad, no network.
package com.torrono.sdk.callback;

/** A banner ad's listener: the full-screen events' set (a click, b shown, c failed, d closed, e loaded). */
public interface e extends c {
}
