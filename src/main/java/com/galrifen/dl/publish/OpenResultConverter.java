/*
 * Converts an OpenResultChain into TaskInfo, and may fail with a DownloadHttpException.
 */
package com.galrifen.dl.publish;

import com.galrifen.dl.exception.DownloadHttpException;
import com.galrifen.dl.processor.openresult.OpenResultChain;

public interface OpenResultConverter {
   TaskInfo convert(OpenResultChain chain) throws DownloadHttpException;
}
