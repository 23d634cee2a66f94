/*
 * Contract for handling a ViewEvent together with its target object.
 */
package com.lib.mvvm.event;

public interface EventHandler<T> {
    void handle(T handler, ViewEvent event);
}
