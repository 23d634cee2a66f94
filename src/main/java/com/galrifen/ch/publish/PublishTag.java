package com.galrifen.ch.publish;

/**
 * Empty marker interface with no methods.
 */
public interface PublishTag {
}
