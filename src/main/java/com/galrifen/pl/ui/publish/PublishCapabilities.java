/*
 * Five argument-free boolean queries, all left to implementers to answer.
 */
package com.galrifen.pl.ui.publish;

public interface PublishCapabilities {
    boolean isAvailable();

    boolean canShare();

    boolean isVisibleToUser();

    boolean isExpired();

    boolean isLocalSource();
}
