/*
 * Outcome of one subtitle search: the server status and the list of found subtitles, which stays
 * null when login fails.
 */
package com.galrifen.subt.rpc;

import com.galrifen.subt.model.OSStatus;
import com.galrifen.subt.model.OSubtitle;

import java.util.ArrayList;

public class SearchResult {

    public OSStatus status;
    public ArrayList<OSubtitle> subtitles;

    public SearchResult() {}

    public SearchResult(OSStatus status, ArrayList<OSubtitle> subtitles) {
        this.status = status;
        this.subtitles = subtitles;
    }

}
