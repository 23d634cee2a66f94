/*
 * Wraps one VastLinear detail, created with the holder so it starts non-null.
 */
package app.model;

public class AdDetailHolder {
    public VastLinear detail = new VastLinear();
}
