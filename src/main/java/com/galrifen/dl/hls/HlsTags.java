/*
 * Holds precompiled regular expressions for pulling values out of HLS playlist tags and
 * attributes, plus MIME types that mark a playlist. Each pattern captures the wanted value as
 * group 1.
 */
package com.galrifen.dl.hls;

import java.util.regex.Pattern;

public final class HlsTags {
   public static final Pattern targetDurationPattern = Pattern.compile("#EXT-X-TARGETDURATION:(\\d+)\\b");
   public static final Pattern extInfPattern = Pattern.compile("#EXTINF:([\\d\\.]+)\\b");
   public static final Pattern versionPattern = Pattern.compile("#EXT-X-VERSION:(\\d+)\\b");
   public static final Pattern mediaSequencePattern = Pattern.compile("#EXT-X-MEDIA-SEQUENCE:(\\d+)\\b");
   /**
    * Accepts only the listed METHOD values followed by a comma or end of input; group 2 is that
    * delimiter.
    */
   public static final Pattern methodPattern = Pattern.compile("METHOD=(NONE|AES-128|SAMPLE-AES|SAMPLE-AES-CENC|SAMPLE-AES-CTR)\\s*(,|$)");
   public static final Pattern keyFormatPattern = Pattern.compile("KEYFORMAT=\"(.+?)\"");
   public static final Pattern uriPattern = Pattern.compile("URI=\"(.+?)\"");
   public static final Pattern ivPattern = Pattern.compile("IV=([^,.*]+)");
   public static final Pattern byteRangePattern = Pattern.compile("BYTERANGE=\"(\\d+(?:@\\d+)?)\\b\"");
   public static final String[] playlistMimeTypes = {"application/x-mpegURL", "application/vnd.apple.mpegURL", "video/m3u", "video/m3u8", "video/hls"};
   public static final HlsTags INSTANCE = null;
}
