/*
 * Empty class with no fields or methods, carrying no state at all.
 */
package com.galrifen.au.player.entity;

public class ClientAction {
}
