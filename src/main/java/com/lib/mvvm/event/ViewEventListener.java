/*
 * Receives a view event as a type string plus an untyped payload.
 */
package com.lib.mvvm.event;

public interface ViewEventListener {
    void onViewEvent(String eventType, Object eventData);
}
