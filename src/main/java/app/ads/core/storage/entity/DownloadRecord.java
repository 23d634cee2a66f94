package app.ads.core.storage.entity;

import java.io.Serializable;

/** One download of the ad downloader, as its table stores it. Status 5 is finished. */
public class DownloadRecord implements Serializable {
    public String tag;
    public String adId;
    public String name;
    public String filePath;
    public int status;
    public float progress;
    public long downloadedBytes;
    public long totalBytes;
    public long speed;
    public long date;
    public Serializable info;
}
