/*
 * Produces a URL string for a DownloadUrl.
 */
package com.galrifen.dl.publish;

public interface UrlResolver {
   String resolveUrl(DownloadUrl downloadUrl);
}
