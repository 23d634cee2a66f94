/*
 * Routes proxy calls by file name to one FFmpegIoProxy per name, created on the first proxy_open
 * from the name's scheme. Other calls act only on names already in the map and return -1
 * otherwise. proxy_close and closeAll close proxies and remove them, so a later open builds a
 * fresh one.
 */
package com.galrifen.bpl.common.ioproxy;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.galrifen.bpl.common.ffmpeg.FFmpegIoProxy;
import com.galrifen.bpl.common.util.LogUtils;
import com.google.android.exoplayer2.util.Util;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;

public class IoProxyHandler {

  private HashMap<String, FFmpegIoProxy> ioProxyMap;
  private final Context mContext;

  public IoProxyHandler(Context context) {
    this.ioProxyMap = new HashMap();
    this.mContext = context;
  }

  public void closeAll() {
    LogUtils.info("IoProxyHandler", "closeAll map.size=" + this.ioProxyMap.size());
    // Closes each proxy during iteration and clears the map only afterwards, since removing
    // entries mid-iteration would throw ConcurrentModificationException; close results are
    // ignored.
    Iterator iterator = this.ioProxyMap.keySet().iterator();
    while (true) {
      if (!iterator.hasNext()) {
        break;
      }
      (this.ioProxyMap.get((String) iterator.next())).close();
    }
    this.ioProxyMap.clear();
  }

  private void createFFmpegIOProxy(String newFileName) {
    FFmpegIoProxy newIoProxy;
    Uri parse = Uri.parse(newFileName);
    String scheme = parse.getScheme();
    // Checks run in order: local file URIs get FileIoProxy, content URIs get ContentIoProxy only
    // when a Context exists, and http or https get FFmpegHttpProxy. A name with an empty parsed
    // path that exists on disk still gets FileIoProxy. Anything else maps to nothing, and
    // proxy_open then returns -1. The raw name is the map key.
    if (Util.isLocalFileUri(parse)) {
      newIoProxy = new FileIoProxy();
    } else if ("content".equalsIgnoreCase(scheme) && this.mContext != null) {
      newIoProxy = new ContentIoProxy(this.mContext, newFileName);
    } else if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
      newIoProxy = new FFmpegHttpProxy(newFileName);
    } else if (!TextUtils.isEmpty(parse.getPath()) || !new File(newFileName).exists()) {
      LogUtils.error("IoProxyFactory", "not suitable protocol, scheme=" + scheme);
      newIoProxy = null;
    } else {
      newIoProxy = new FileIoProxy();
    }
    if (newIoProxy != null) {
      this.ioProxyMap.put(newFileName, newIoProxy);
    }
  }

  public int proxy_close(String fileName) {
    LogUtils.info("IoProxyHandler", "proxy_close fileName=" + fileName);
    if (!this.ioProxyMap.containsKey(fileName)) {
      return -1;
    }
    // The entry is removed even when close fails and -1 is returned.
    int closeResult = this.ioProxyMap.get(fileName).close();
    this.ioProxyMap.remove(fileName);
    return closeResult;
  }

  public int proxy_is_local_file(String fileName) {
    // Unopened names give -1 here, as they do in proxy_length, proxy_lseek and proxy_tell.
    if (this.ioProxyMap.containsKey(fileName)) {
      return this.ioProxyMap.get(fileName).isLocalFile();
    }
    return -1;
  }

  public long proxy_length(String fileName) {
    if (this.ioProxyMap.containsKey(fileName)) {
      return this.ioProxyMap.get(fileName).length();
    }
    return -1;
  }

  public long proxy_lseek(String fileName, long off) {
    if (this.ioProxyMap.containsKey(fileName)) {
      return this.ioProxyMap.get(fileName).seek(off);
    }
    return -1;
  }

  public int proxy_open(String fileName) {
    // Only a missing entry creates a proxy. An existing one is opened again, which both shown
    // proxies treat as a no-op returning 0.
    if (!this.ioProxyMap.containsKey(fileName)) {
      createFFmpegIOProxy(fileName);
    }

    if (this.ioProxyMap.containsKey(fileName)) {
      return this.ioProxyMap.get(fileName).open(fileName);
    }
    return -1;
  }

  public long proxy_read(String fileName, ByteBuffer buffer, long size) {
    if (this.ioProxyMap.containsKey(fileName)) {
      // Loops until size bytes arrive or a read gives -1, then returns the total so far: with size
      // 100, a read of 60 leaves 40 to request next. size - remain is passed as the offset, though
      // the ByteBuffer's own position is what advances.
      long remain = size;
      while (true) {
        long readSize = this.ioProxyMap.get(fileName).readBuffer(buffer, size - remain, remain);
        if (readSize != -1) {
          remain -= readSize;
        }
        if (readSize == -1 || remain == 0) {
          return size - remain;
        }
      }
    }

    return -1;
  }

  public long proxy_read(String fileName, byte[] buffer, long size) {
    if (this.ioProxyMap.containsKey(fileName)) {
      // Same loop, with size - remain placing each chunk after the previous one in the array: 60
      // bytes, then 40 at offset 60.
      long remain = size;
      while (true) {
        long readSize = this.ioProxyMap.get(fileName).readBytes(buffer, size - remain, remain);
        if (readSize != -1) {
          remain -= readSize;
        }
        if (readSize == -1 || remain == 0) {
          return size - remain;
        }
      }
    }

    return -1;
  }

  public long proxy_tell(String fileName) {
    if (this.ioProxyMap.containsKey(fileName)) {
      return this.ioProxyMap.get(fileName).tell();
    }
    return -1;
  }

}
