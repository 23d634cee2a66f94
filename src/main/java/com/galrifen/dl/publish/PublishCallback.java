/*
 * Callback receiving lists of URLs and subtitles plus a local file.
 */
package com.galrifen.dl.publish;

import java.io.File;
import java.util.List;

public interface PublishCallback {
   void onPublished(List<String> urls, List<String> subtitles, File localFile);
}
