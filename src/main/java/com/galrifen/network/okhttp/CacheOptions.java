/*
 * Plain holder of a no-store flag and a maximum age defaulting to -1.
 */
package com.galrifen.network.okhttp;

public final class CacheOptions {
  public boolean noStore;
  public int maxAge = -1;
}
