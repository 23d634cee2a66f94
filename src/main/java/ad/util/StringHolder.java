/*
 * Immutable holder for one string reference, set by the constructor.
 */
package ad.util;

public final class StringHolder {
    public final String value;

    public StringHolder(String value) {
        this.value = value;
    }
}
