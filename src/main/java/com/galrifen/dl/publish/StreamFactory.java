/*
 * Decides whether a DownloadUrl can be published, builds its URL, and opens a DataSource from a
 * start offset for a length.
 */
package com.galrifen.dl.publish;

import com.galrifen.dl.stream.DataSource;

public interface StreamFactory {
   boolean isPublishable(DownloadUrl downloadUrl);

   String buildUrl(DownloadUrl downloadUrl);

   DataSource openStream(String filePath, DownloadUrl downloadUrl, long start, long length);
}
