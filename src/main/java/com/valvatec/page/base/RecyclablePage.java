/*
 * Contract for a page that exposes an id and can be recycled.
 */
package com.valvatec.page.base;

public interface RecyclablePage {
    String id();

    void recycle();
}
