/*
 * Walks the children of a header object. For each child, parse peeks a GUID and a 64-bit size,
 * builds the matching AsfObject one level deeper, and lets that child peek past its own body. It
 * collects the children until their sizes reach this object's size. A nested header GUID recurses
 * through the same loop. The whole walk uses the input's peek position, so nothing is consumed.
 */
package com.google.android.exoplayer2.extractor.wmv;

import com.google.android.exoplayer2.extractor.ExtractorInput;
import com.google.android.exoplayer2.util.Log;

import java.io.IOException;
import java.util.Vector;

/**
 * Object class for Header Object.
 */
public class WmvHeaderObject extends AsfObject {

  public Vector<AsfObject> children;

  public int childCount;

  /**
   * The 6 covers the count and reserved bytes that parse peeks after the 24-byte prefix, so
   * bytesRead plus 24 equals the 30 bytes used before the first child.
   */
  public long bytesRead = 30 - 24;

  public WmvHeaderObject(long size, int depth) {
    super("Header", size, depth);
    this.children = new Vector<AsfObject>();
  }

  @Override
  public boolean parse(final ExtractorInput input)
      throws IOException {
    this.childCount = AsfUtil.readUInt32(input);

    Log.d("ASFObject",
        "nHeaders = " + this.childCount);

    // Skip 2 reserved bytes
    final int nSkip = 2;
    input.advancePeekPosition(nSkip, false);

    boolean fOK = true;

    long totalRead = this.bytesRead + 24;
    while (true) {
      byte[] guid = new byte[16];
      AsfObject obj;
      AsfUtil.readGuid(input, guid);

      if (AsfUtil.matches(guid, AsfUtil.HEADER_GUID)) {
        // Every branch peeks the child's 64-bit size straight after its GUID, so each child's
        // parse starts at its body.
        obj = new WmvHeaderObject(AsfUtil.readUInt64(input), this.depth + 1);
      } else if (AsfUtil.matches(guid, AsfUtil.FILE_PROPERTIES_GUID)) {
        obj = new WmvFilePropertiesObject(AsfUtil.readUInt64(input), this.depth + 1);
      } else if (AsfUtil.matches(guid, AsfUtil.STREAM_PROPERTIES_GUID)) {
        obj = new WmvStream(AsfUtil.readUInt64(input), this.depth + 1);
      } else if (AsfUtil.matches(guid, AsfUtil.CODEC_LIST_GUID)) {
        obj = new CodecListObject(AsfUtil.readUInt64(input), this.depth + 1);
      } else if (AsfUtil.matches(guid, AsfUtil.HEADER_EXTENSION_GUID)) {
        obj = new HeaderExtensionObject(AsfUtil.readUInt64(input), this.depth + 1);
      } else if (AsfUtil.matches(guid, AsfUtil.CONTENT_DESCRIPTION_GUID)) {
        obj = new ContentDescriptionObject(AsfUtil.readUInt64(input), this.depth + 1);
      } else if (AsfUtil.matches(guid, AsfUtil.EXTENDED_CONTENT_DESCRIPTION_GUID)) {
        obj = new ExtendedContentDescriptionObject(AsfUtil.readUInt64(input), this.depth + 1);
      } else {
        obj = new UnknownObject(AsfUtil.readUInt64(input), this.depth + 1);
      }
      // A failed child ends the scan with false. Children added before it stay in the list.
      if (obj.parse(input)) {
        this.children.add(obj);
      } else {
        fOK = false;
        break;
      }

      // Child sizes include their own 24-byte prefix. For example, a 130-byte header with children
      // of 60 and 40 bytes stops at 30 + 60 + 40 = 130. childCount is only logged and never limits
      // the loop.
      totalRead += obj.size;
      if (totalRead >= this.size) {
        break;
      }
    }

    return fOK;
  }
}
