/*
 * Read-only accessors for a title, source, cover URL and subtitle string.
 */
package com.galrifen.pl.host;

public interface HostInfo {

  String getTitle();

  String getSource();

  String getCoverUrl();

  String getSubtitle();
}
