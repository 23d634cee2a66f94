package com.galrifen.nw.publish.config;

/**
 * Builder argument of NetLogHelper; the helper reads its settings from its own preferences.
 */
public class NetLogBuilder {
}
