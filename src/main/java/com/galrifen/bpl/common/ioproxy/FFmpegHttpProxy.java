/*
 * Serves an HTTP resource to FFmpeg as a seekable byte source through the FFmpegIoProxy callbacks.
 * open requests from requestOffset and checks the status and length headers. It also sets how many
 * body bytes to discard first (rangeStart) and how many to hand out (readLimit). Each read first
 * finishes any pending discard, then pulls data through readInternal, which counts bytesRead. tell
 * is requestOffset plus bytesRead, and seek works by closing and reopening at the new offset.
 * close resets every field, so most calls return -1 until open succeeds.
 */
package com.galrifen.bpl.common.ioproxy;

import android.net.Uri;
import android.text.TextUtils;

import com.galrifen.bpl.common.ffmpeg.FFmpegIoProxy;
import com.galrifen.bpl.common.listener.LogListener;
import com.galrifen.bpl.common.util.LogUtils;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.zip.GZIPInputStream;

public class FFmpegHttpProxy implements FFmpegIoProxy {

  /**
   * Skip buffer lent to one skipToOffset call at a time; taking it with getAndSet(null) means
   * concurrent callers never read into the same array.
   */
  public static final AtomicReference<byte[]> sharedBuffer = new AtomicReference<>();

  public final String url;

  public HttpURLConnection connection;
  public InputStream stream;
  /**
   * Total resource length counted from position 0, or -1 when the response gives no usable length;
   * 0 while closed.
   */
  public long fileLength;
  /**
   * Body bytes to discard before data is handed out; non-zero only when a non-zero offset was
   * asked for but the server answered 200 with the whole body.
   */
  public long rangeStart;
  /**
   * Bytes readInternal may hand out after the skip, or -1 for no limit.
   */
  public long readLimit;
  /**
   * Bytes discarded so far toward rangeStart.
   */
  public long skipped;
  /**
   * Bytes handed to callers since open; discarded bytes are not counted, which keeps tell equal to
   * the real position.
   */
  public long bytesRead;
  /**
   * Position the next open requests from; close zeroes it.
   */
  public long requestOffset;
  /**
   * Length passed to the connection; -1 is the value close restores.
   */
  public long requestLength = -1L;

  public FFmpegHttpProxy(String url) {
    this.url = url;
  }

  @Override
  public long readBytes(byte[] buffer, long offset, long size) {
    if (stream == null) {
      return -1;
    }
    int read;
    try {
      // Runs before every read but returns at once after the first skip, because skipped then
      // equals rangeStart.
      skipToOffset();
      // Offset and size must fit in an int, since they are cast here.
      read = readInternal(buffer, (int) offset, (int) size);
    } catch (IOException e) {
      e.printStackTrace();
      // Any IOException, including EOFException from a short body or InterruptedIOException from
      // skipping, is reported as -1.
      return -1;
    }
    if (read <= 0) {
      LogUtils.error(
          "FFmpegHttpProxyImpl", "proxy_read read=" + read + " offset=" + offset + " size=" + size);
    }
    return read;
  }

  @Override
  public long readBuffer(ByteBuffer buffer, long offset, long size) {
    if (stream == null) {
      return -1;
    }
    // A fresh array is filled, then copied into buffer at its current position, advancing it by
    // the count read.
    byte[] b = new byte[(int) size];
    int read;
    try {
      skipToOffset();
      read = readInternal(b, 0, (int) size);
      if (read > 0) {
        buffer.put(b, 0, read);
      } else {
        LogUtils.error(
            "FFmpegHttpProxyImpl",
            "proxy_read read=" + read + " offset=" + offset + " size=" + size);
      }
    } catch (IOException e) {
      e.printStackTrace();
      return -1;
    }
    return read;
  }

  @Override
  public long length() {
    if (connection == null) {
      return -1;
    }
    return fileLength;
  }

  @Override
  public int isLocalFile() {
    return 1;
  }

  @Override
  public long seek(long offset) {
    if (stream == null) {
      return -1;
    }
    // Seeking to the current position keeps the open connection instead of making a new request.
    long tell = tell();
    if (offset == tell) {
      return tell;
    }
    // close zeroes requestOffset, so the new offset must be stored after it and before open, which
    // requests from it.
    close();
    requestOffset = offset;
    if (open(url) == 0) {
      // After a fresh open bytesRead is 0, so this returns the new requestOffset.
      return tell();
    }
    return -1;
  }

  @Override
  public long tell() {
    if (connection == null) {
      return -1;
    }
    return requestOffset + bytesRead;
  }

  @Override
  public int open(String uri) {
    // A second open while connected reports success without changing the request or any state.
    if (connection != null) {
      return 0;
    }
    rangeStart = 0;
    readLimit = 0;
    bytesRead = 0;
    skipped = 0;
    fileLength = 0;
    try {
      connection = HttpConnectionUtil.openConnection(Uri.parse(uri), requestOffset, requestLength);
    } catch (Exception e) {
      e.printStackTrace();
      return -1;
    }
    int responseCode;
    try {
      responseCode = connection.getResponseCode();
    } catch (IOException e) {
      HttpConnectionUtil.disconnectQuietly(connection);
      connection = null;
      return -1;
    }
    // Only 2xx statuses are accepted; anything else drops the connection and leaves stream null.
    if (responseCode < 200 || responseCode > 299) {
      HttpConnectionUtil.disconnectQuietly(connection);
      connection = null;
      return -1;
    }
    // If we requested a range starting from a non-zero position and received a 200 rather than a
    // 206, then the server does not support partial requests. We'll need to manually skip to the
    // requested position.
    rangeStart = requestOffset != 0 && responseCode == 200 ? requestOffset : 0;

    String contentLengthHeader = connection.getHeaderField("Content-Length");
    long contentLength;
    if (!TextUtils.isEmpty(contentLengthHeader)) {
      try {
        contentLength = Long.parseLong(contentLengthHeader);
      } catch (NumberFormatException e) {
        LogUtils.error("HttpConnection", "Unexpected Content-Length [" + contentLengthHeader + "]");
        contentLength = -1;
      }
    } else {
      contentLength = -1;
    }

    // Check for a valid content range if it is present.
    String contentRangeHeader = connection.getHeaderField("Content-Range");
    if (!TextUtils.isEmpty(contentRangeHeader)) {
      Matcher matcher = HttpConnectionUtil.CONTENT_RANGE_PATTERN.matcher(contentRangeHeader);
      if (matcher.find()) {
        try {
          // This local shadows the rangeStart field, which keeps the value set from the status
          // code; the two groups are read as an inclusive first and last byte, so 0 and 99 give
          // 100.
          long rangeStart = Long.parseLong(matcher.group(1));
          long rangeEnd = Long.parseLong(matcher.group(2));
          long contentLengthFromRange = rangeEnd - rangeStart + 1;
          // If there is a discrepancy between the Content-Length and Content-Range headers,
          // assume the one with the larger value is correct.
          if (contentLength < 0) {
            contentLength = contentLengthFromRange;
          } else if (contentLength != contentLengthFromRange) {
            String message =  "Inconsistent headers [" + contentLengthHeader + "] ["
              + contentRangeHeader + "]";
            LogListener logger = LogUtils.getListener();
            if (logger != null) {
              logger.warning("HttpConnection", message);
            }
            contentLength = Math.max(contentLength, contentLengthFromRange);
          }
        } catch (NumberFormatException e) {
          LogUtils.error("HttpConnection", "Unexpected Content-Range ["
            + contentRangeHeader + "]");
        }
      }
    }

    // Adds back the bytes before the request: asking from 1000 and getting a 206 of length 4000
    // gives 1000 - 0 + 4000 = 5000, and a 200 carrying the full 5000 gives 1000 - 1000 + 5000 =
    // 5000.
    fileLength = contentLength != -1L ? requestOffset - rangeStart + contentLength : -1L;
    LogUtils.info("FFmpegHttpProxyImpl", "proxy_open mFileLength=" + fileLength);
    boolean isEncoded = "gzip".equalsIgnoreCase(connection.getHeaderField("Content-Encoding"));
    // Determine the length of the data to be read, after skipping.
    if (!isEncoded && requestLength == -1L) {
      // Subtracts the bytes still to discard, so the 200 case above gives 5000 - 1000 = 4000, the
      // same as the 206 case.
      readLimit = contentLength != -1L ? contentLength - rangeStart : -1L;
    } else {
      // Under gzip the header length counts compressed bytes, so the limit comes only from
      // requestLength, which may be -1 for no limit.
      readLimit = requestLength;
    }
    try {
      stream = connection.getInputStream();
      if (isEncoded) {
        stream = new GZIPInputStream(stream);
      }
    } catch (IOException e) {
      HttpConnectionUtil.disconnectQuietly(connection);
      connection = null;
      return -1;
    }
    return 0;
  }

  @Override
  public int close() {
    try {
      if (stream == null) {
        // Even on this early return the finally block runs, so closing with no stream still clears
        // requestOffset and requestLength.
        return 0;
      }
      // Passes how many expected bytes were left unread, or -1 when no limit was known.
      HttpConnectionUtil.handleUnexpectedEnd(
          connection, readLimit != -1L ? readLimit - bytesRead : -1L);
      stream.close();
    } catch (IOException e) {
      // A failure while closing returns -1, but the finally block still drops the connection and
      // resets all state.
      return -1;
    } finally {
      stream = null;
      HttpConnectionUtil.disconnectQuietly(connection);
      connection = null;
      requestOffset = 0;
      requestLength = -1L;

      rangeStart = 0;
      readLimit = 0;
      skipped = 0;
      bytesRead = 0;
      fileLength = 0;
    }
    return 0;
  }

  public final int readInternal(byte[] buffer, int offset, int readLength) throws IOException {
    if (readLength == 0 || stream == null) {
      return 0;
    }
    // With a limit, requests are trimmed to what is left: readLimit 4000 with 3990 read turns a
    // 64-byte request into 10, and the next call returns -1.
    if (readLimit != -1L) {
      long remaining = readLimit - bytesRead;
      if (remaining == 0) {
        return -1;
      }
      readLength = (int) Math.min(readLength, remaining);
    }
    int read = stream.read(buffer, offset, readLength);
    // A -1 before the limit means the body ended short and is raised as EOFException; with no
    // limit it is a normal end.
    if (read == -1) {
      if (readLimit != -1L) {
        // End of stream reached having not read sufficient data.
        throw new EOFException();
      }
      return -1;
    }
    bytesRead += read;
    return read;
  }

  public final void skipToOffset() throws IOException {
    if (skipped == rangeStart) {
      return;
    }
    // A 4096-byte buffer is made when the shared one is taken or was never set.
    byte[] skipBuffer = sharedBuffer.getAndSet(null);
    if (skipBuffer == null) {
      skipBuffer = new byte[4096];
    }
    // Reads and discards until rangeStart is reached, e.g. 10000 bytes in chunks of 4096, 4096 and
    // 1808.
    while (skipped != rangeStart) {
      int read = stream.read(skipBuffer, 0, (int) Math.min(rangeStart - skipped, skipBuffer.length));
      // The interrupt check follows each read, so a cancelled thread stops skipping with
      // InterruptedIOException.
      if (Thread.currentThread().isInterrupted()) {
        throw new InterruptedIOException();
      }
      if (read == -1) {
        throw new EOFException();
      }
      skipped += read;
    }
    // Return the skipBuffer.
    sharedBuffer.set(skipBuffer);
  }
}
