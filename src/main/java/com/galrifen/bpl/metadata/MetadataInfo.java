/*
 * Holds the metadata strings MetadataRetriever fills, one per MetadataKeys name; each starts as ""
 * so an unread value is empty rather than null, and toString joins them with "-".
 */
package com.galrifen.bpl.metadata;

public class MetadataInfo {
    public String mimeType="";
    public String videoCodec="";
    public String audioCodec="";
    public String videoRotation="";
    public String duration="";
    public String fileSize="";
    public String videoWidth="";
    public String videoHeight="";
    @Override
    public String toString() {
        return "mimeType=" + mimeType + "-videoCodec=" + videoCodec
                + "-audioCodec=" + audioCodec + "-videoRotation=" + videoRotation
                + "-duration=" + duration + "-fileSize=" + fileSize
                + "-videoWidth=" + videoWidth + "-videoHeight=" + videoHeight;
    }
}
