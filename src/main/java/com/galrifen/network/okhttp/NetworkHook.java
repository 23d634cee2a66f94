/*
 * Declares an empty interface with no members to implement.
 */
package com.galrifen.network.okhttp;

public interface NetworkHook {

}
