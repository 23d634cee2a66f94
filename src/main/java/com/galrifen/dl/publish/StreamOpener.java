/*
 * Opens a DataSource over a local file or a download task, each from a start offset for a given
 * length.
 */
package com.galrifen.dl.publish;

import com.galrifen.dl.stream.DataSource;

import java.io.File;
import java.io.FileNotFoundException;

public interface StreamOpener {
   DataSource openFileStream(String filePath, File file, long start, long length) throws FileNotFoundException;

   DataSource openTaskStream(DownloadUrl downloadUrl, long start, long length, boolean resume, boolean update, long timeout, boolean retry);
}
