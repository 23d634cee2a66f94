/*
 * Seven lifecycle states, from NONE to DELETE, for a simple download.
 */
package com.galrifen.dl.simple;

public enum DownloadState {
   NONE,
   START,
   PAUSE,
   ERROR,
   FINISH,
   RETRY,
   DELETE;
}
