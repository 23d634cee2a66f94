// Stands in for the Torrono ad SDK (in-house, not served by any registry): a load answers one plain ad, no network.
package app.ads.core.value;

/** A cached ad value. */
public class AdValue {
}
