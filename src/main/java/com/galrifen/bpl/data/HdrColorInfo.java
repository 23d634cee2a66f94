/*
 * Holds a video track's color space, range and transfer codes and its luma and chroma bit depths.
 * Only the two bit depths can be changed after construction.
 */
package com.galrifen.bpl.data;

public class HdrColorInfo {
    public final int colorSpace;
    public final int colorRange;
    public final int colorTransfer;
    public int lumaBitDepth;
    public int chromaBitDepth;
    public HdrColorInfo(int colorSpace, int colorRange, int colorTransfer, byte[] hdrStaticInfo, int lumaBitDepth, int chromaBitDepth) {
        this.colorSpace = colorSpace;
        this.colorRange = colorRange;
        this.colorTransfer = colorTransfer;
        this.lumaBitDepth = lumaBitDepth;
        this.chromaBitDepth = chromaBitDepth;
    }
}
