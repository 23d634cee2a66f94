package com.google.android.exoplayer2.extractor.mkv;

/**
 * One attachment of a Matroska file (usually a subtitle font): its file name and MIME type.
 */
public class MkvAttachment {
    public String a;
    public String b;
}
