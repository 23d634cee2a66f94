/*
 * Supplies a String on demand to whoever holds the implementation.
 */
package com.galrifen.recg.publish;

public interface TextSupplier {
    String getText();
}
