/*
 * Serializable description of one ad download: source URL, destination file and its ad content.
 */
package app.download.info;

import com.torrono.sdk.response.AdContent;

import java.io.Serializable;

public class DownloadInfo implements Serializable {
    public String url;
    public String filePath;
    public String fileName;
    public AdContent adContent;
}
