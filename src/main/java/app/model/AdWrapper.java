/*
 * Holds one AdCreative, created with the wrapper so it starts non-null.
 */
package app.model;

public class AdWrapper {
    public AdCreative creative = new AdCreative();
}
