/*
 * Final class that declares no state and no behaviour at all.
 */
package com.galrifen.player.mvp.model;

public final class PlaceholderModel {
}
