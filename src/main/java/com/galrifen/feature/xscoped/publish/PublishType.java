/*
 * Four publish categories; ordinal order runs VIDEO 0 through DOWNLOADS 3.
 */
package com.galrifen.feature.xscoped.publish;

public enum PublishType {
    VIDEO,
    AUDIO,
    IMAGE,
    DOWNLOADS
}
