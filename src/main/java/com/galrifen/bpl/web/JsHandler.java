package com.galrifen.bpl.web;

/**
 * Marker type passed to WebCore.setJsHandler; it declares no methods.
 */
public interface JsHandler {
}
