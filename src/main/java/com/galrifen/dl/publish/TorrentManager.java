/*
 * Contract for BitTorrent task handling: creating or restoring BtDownloadTask objects against a
 * DownloadDatabase with a change listener, capping BT download speed, checking a magnet link or
 * torrent file, and installing into a directory.
 */
package com.galrifen.dl.publish;

import com.galrifen.download.TaskInfoChangeListener;
import com.galrifen.dl.bt.BtDownloadTask;
import com.galrifen.dl.db.DbDownloadInfo;
import com.galrifen.dl.db.DownloadDatabase;

import java.io.FileNotFoundException;

import kotlin.coroutines.Continuation;

public interface TorrentManager {
   BtDownloadTask create(BtTaskParam taskParam, TaskInfoChangeListener listener, DownloadDatabase database);

   BtDownloadTask restore(DbDownloadInfo dbInfo, TaskInfoChangeListener listener, DownloadDatabase database);

   void configMaxBtDownloadSpeed(int maxSpeed);

   /**
    * The CheckResult is delivered through the Continuation; the Object return follows Kotlin's
    * suspending-call convention.
    */
   Object checkByMagnet(String magnetUrl, boolean newTask, Continuation<? super CheckResult> continuation);

   Object checkByTorrent(String torrentFile, Continuation<? super CheckResult> continuation);

   boolean install(String installDir) throws FileNotFoundException;
}
