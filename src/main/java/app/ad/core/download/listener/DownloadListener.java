package app.ad.core.download.listener;

/** Listens to the ad downloader's events (a screen that shows download counts). */
public interface DownloadListener {
}
