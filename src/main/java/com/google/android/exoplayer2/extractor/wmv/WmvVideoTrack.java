/*
 * Builds the video Format for one ASF stream from its videoInfo and publishes it on the given
 * TrackOutput; the output and duration are kept so that WmvExtractor can emit samples and cap
 * their times.
 */
package com.google.android.exoplayer2.extractor.wmv;

import android.net.Uri;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.extractor.TrackOutput;

import java.util.ArrayList;

public class WmvVideoTrack {

    public TrackOutput trackOutput;
    public long durationUs;

    public WmvVideoTrack(WmvStream track, TrackOutput output, Uri input, long duration) {
        trackOutput = output;
        durationUs = duration;
        if (null != track && null != track.videoInfo) {


            WmvStream.VideoInfo vi2 = track.videoInfo;

            // The lowercased four-character code becomes the MIME subtype, with a few codes
            // renamed; for example, avc1 becomes video/avc, and other codes pass unchanged.
            String codecName = new String(vi2.fourCc).toLowerCase();

            if (codecName.equals("mpg1")) {
                codecName = "mpeg";
            } else if (codecName.equals("mpg2")) {
                codecName = "mpeg2";
            } else if (codecName.equals("h264") || codecName.equals("avc1")) {
                codecName = "avc";
            }
            ArrayList<byte[]> init = new ArrayList<>();

            if(null != vi2.extraData) {
                init.add(vi2.extraData);
            }
            String mimeType =  "video/" +  codecName;
            Format format = Format.createVideoSampleFormat(null, mimeType, null, -1, -1, vi2.width, vi2.height, -1, init, -1, -1, null);
            trackOutput.format(format);
        }
    }
}
