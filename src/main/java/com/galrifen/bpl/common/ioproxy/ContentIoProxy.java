/*
 * Reads a content URI through an asset file descriptor opened by the content resolver. The proxy
 * tracks the read position itself because the stream only moves forward. Forward seeks skip bytes,
 * while backward seeks close the descriptor and reopen it, skipping to the stored offset. open,
 * close and seek share the stream, descriptor, length and position fields, so reads, tell and
 * length return -1 until open succeeds.
 */
package com.galrifen.bpl.common.ioproxy;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import com.galrifen.bpl.common.ffmpeg.FFmpegIoProxy;
import com.galrifen.bpl.common.util.LogUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class ContentIoProxy implements FFmpegIoProxy {
  public final String uri;
  public FileInputStream stream;
  public final Context context;
  public AssetFileDescriptor descriptor;
  /**
   * Bytes from the descriptor's start to its end, or -1 when the length cannot be found; 0 while
   * closed.
   */
  public long fileLength;
  /**
   * Position relative to the descriptor's start offset, advanced by skips and positive reads; tell
   * reports it because the stream cannot be moved back.
   */
  public long readPosition;
  // Position to skip to when the stream is (re)opened.
  public long offset;

  public ContentIoProxy(Context context, String uri) {
    this.uri = uri;
    this.context = context;
  }

  @Override
  public int open(String fileName) {
    // An open proxy returns 0 without reopening, so the name argument and any new offset are
    // ignored until close.
    if (this.stream != null) {
      return 0;
    }
    this.fileLength = 0;
    this.readPosition = 0;
    Uri uri2 = Uri.parse(fileName);
    try {
      // A failed open leaves descriptor null, since close clears it, and the next check turns that
      // into -1.
      this.descriptor = this.context.getContentResolver().openAssetFileDescriptor(uri2, "r");
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (this.descriptor == null) {
      return -1;
    }
    this.stream = new FileInputStream(this.descriptor.getFileDescriptor());
    long skipLength = 0;
    long startOffset = this.descriptor.getStartOffset();
    try {
      // The descriptor may begin partway into its file, so the skip covers the start offset plus
      // the wanted offset and then subtracts the start offset: start 100 and offset 50 skip 150
      // and yield 50. If skip throws, skipLength stays 0 and only an offset of 0 passes the check
      // below.
      skipLength = this.stream.skip(this.offset + startOffset) - startOffset;
    } catch (IOException e2) {
      e2.printStackTrace();
    }
    // A short skip closes everything, which also resets offset to 0.
    if (skipLength != this.offset) {
      close();
      return -1;
    }
    this.readPosition += skipLength;
    long declaredLength = this.descriptor.getLength();
    this.fileLength = declaredLength;
    // A length of -1 from getLength means unknown, so the length comes from the channel. Size 1000
    // at position 150 with skipLength 50 gives 900. A channel size of 0 gives -1, and an I/O error
    // leaves -1 in place.
    if (declaredLength == -1) {
      FileChannel channel = this.stream.getChannel();
      try {
        long channelSize = channel.size();
        if (channelSize != 0) {
          this.fileLength = (channelSize - channel.position()) + skipLength;
        } else {
          this.fileLength = -1L;
        }
      } catch (IOException e4) {
        e4.printStackTrace();
      }
    } else {
      this.fileLength = declaredLength;
    }
    LogUtils.info("FFmpegContentProxyImpl", "proxy_open mFileLength=" + this.fileLength);
    return 0;
  }

  @Override
  public int close() {
    try {
        FileInputStream fileInputStream = this.stream;
        if (fileInputStream != null) {
            fileInputStream.close();
        }
        return 0;
    } catch (IOException e) {
        e.printStackTrace();
        return -1;
    } finally {
        // Runs whether or not the stream closed, so the proxy ends closed with offset, length and
        // position at 0 and a later open starts afresh.
        this.stream = null;
        try {
            AssetFileDescriptor assetFileDescriptor = this.descriptor;
            if (assetFileDescriptor != null) {
                assetFileDescriptor.close();
            }
        } catch (IOException e2) {
            e2.printStackTrace();
        } finally {
            this.descriptor = null;
            this.offset = 0;
            this.fileLength = 0;
            this.readPosition = 0;
        }

    }
  }

  @Override
  public int isLocalFile() {
    // Content sources report 2, where FileIoProxy reports 0.
    return 2;
  }

  @Override
  public long readBytes(byte[] buffer, long offset, long size) {
    if (this.stream == null) {
      return -1L;
    }
    try {
      // offset indexes into the array. Only positive counts advance readPosition; 0 or -1 is
      // logged as an error and returned unchanged.
      int read = this.stream.read(buffer, (int) offset, (int) size);
      if (((long) read) > 0) {
        LogUtils.debug("FFmpegContentProxyImpl", "proxy_read read=" + read);
        this.readPosition += (long) read;
        return (long) read;
      }
      LogUtils.error("FFmpegContentProxyImpl", "proxy_read read=" + read);
      return (long) read;
    } catch (IOException e) {
      e.printStackTrace();
    }
    return -1;
  }

  @Override
  public long readBuffer(ByteBuffer buffer, long offset, long size) {
    if (this.stream == null) {
      return -1L;
    }
    // A temporary array of size bytes is filled and put at the buffer's current position; the
    // offset argument is not used.
    byte[] buff = new byte[(int) size];
    try {
      int read = this.stream.read(buff, 0, (int) size);
      if (((long) read) > 0) {
          LogUtils.debug("FFmpegContentProxyImpl", "proxy_read read=" + read);
          this.readPosition += (long) read;
          buffer.put(buff, 0, read);
          return (long) read;
      }
      LogUtils.error("FFmpegContentProxyImpl", "proxy_read read=" + read);
      return (long) read;
    } catch (IOException e) {
      e.printStackTrace();
    }
    return -1;
  }

  @Override
  public long seek(long off) {
    if (this.stream == null) {
      return -1L;
    }
    // The current position returns at once, and a forward target skips the gap: moving from 100 to
    // 400 skips 300. Anything lower reopens the stream.
    long fileLength2 = tell();
    if (off == fileLength2) {
      return fileLength2;
    }
    if (this.stream != null && off > fileLength2) {
      long skipLength = 0;
        try {
            skipLength = this.stream.skip(off - fileLength2);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A short skip reports -1.
        if (skipLength != off - fileLength2) {
            return -1L;
        }
        this.readPosition += skipLength;
        return tell();
    }
    // Seeking backwards: reopen the stream at the requested position.
    close();
    // Set after close, because close resets offset to 0; open then skips to it.
    this.offset = off;
    if (open(this.uri) == 0) {
      return tell();
    }
    return -1L;
  }

  @Override
  public long tell() {
    // tell and length both give -1 while no stream is open.
    if (this.stream == null) {
      return -1L;
    }
    return this.readPosition;
  }

  @Override
  public long length() {
    if (this.stream == null) {
      return -1L;
    }
    return this.fileLength;
  }
}
