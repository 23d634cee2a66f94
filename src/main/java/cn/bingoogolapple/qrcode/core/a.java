package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.media.MediaFormat;

import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.MediaFormatUtil;
import com.google.android.exoplayer2.util.TraceUtil;
import com.google.android.exoplayer2.video.ColorInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** ExoPlayer utility statics and the ad SDK's globals. */
public class a {

    /** Set once the ad SDK has started. */
    public static Object a;
    /** The application context of the ad SDK. */
    public static Context a_10;
    /** The ad app id. */
    public static String b_4;
    /** The ad token (also the report AES key). */
    public static String c_3;

    public static void q(boolean expression) {
        Assertions.checkState(expression);
    }

    public static void r(boolean expression, Object message) {
        Assertions.checkState(expression, message);
    }

    public static void h(boolean expression) {
        Assertions.checkArgument(expression);
    }

    public static void i(boolean expression, Object message) {
        Assertions.checkArgument(expression, message);
    }

    public static void c(String sectionName) {
        TraceUtil.beginSection(sectionName);
    }

    public static void C() {
        TraceUtil.endSection();
    }

    public static void x0(MediaFormat format, List<byte[]> csdBuffers) {
        MediaFormatUtil.setCsdBuffers(format, csdBuffers);
    }

    public static void f0(MediaFormat format, String key, int value) {
        MediaFormatUtil.maybeSetInteger(format, key, value);
    }

    public static void e0(MediaFormat format, ColorInfo colorInfo) {
        MediaFormatUtil.maybeSetColorInfo(format, colorInfo);
    }

    /** Little-endian short at offset. */
    public static void z0(byte[] data, int offset, short value) {
        data[offset] = (byte) value;
        data[offset + 1] = (byte) (value >> 8);
    }

    /** Int at offset, in the byte order that d() reads. */
    public static void T(byte[] data, int offset, int value) {
        data[offset] = (byte) (value >> 24);
        data[offset + 1] = (byte) (value >> 16);
        data[offset + 2] = (byte) (value >> 8);
        data[offset + 3] = (byte) value;
    }

    /** The first four bytes as a big-endian int (an MPEG audio frame header reads this way). */
    public static int d(byte[] data) {
        return (data[0] & 0xff) << 24 | (data[1] & 0xff) << 16 | (data[2] & 0xff) << 8 | (data[3] & 0xff);
    }

    /** Vorbis codec private data (Xiph-laced headers) into the identification and setup headers. */
    public static List<byte[]> n0(byte[] codecPrivate) {
        if (codecPrivate[0] != 0x02) throw new IllegalArgumentException("Error parsing vorbis codec private");
        int offset = 1;
        int infoLength = 0;
        while ((codecPrivate[offset] & 0xff) == 0xff) {
            infoLength += 0xff;
            offset++;
        }
        infoLength += codecPrivate[offset++] & 0xff;
        int skipLength = 0;
        while ((codecPrivate[offset] & 0xff) == 0xff) {
            skipLength += 0xff;
            offset++;
        }
        skipLength += codecPrivate[offset++] & 0xff;
        if (codecPrivate[offset] != 0x01) throw new IllegalArgumentException("Error parsing vorbis codec private");
        byte[] info = Arrays.copyOfRange(codecPrivate, offset, offset + infoLength);
        offset += infoLength;
        if (codecPrivate[offset] != 0x03) throw new IllegalArgumentException("Error parsing vorbis codec private");
        offset += skipLength;
        if (codecPrivate[offset] != 0x05) throw new IllegalArgumentException("Error parsing vorbis codec private");
        List<byte[]> initializationData = new ArrayList<>(2);
        initializationData.add(info);
        initializationData.add(Arrays.copyOfRange(codecPrivate, offset, codecPrivate.length));
        return initializationData;
    }
}
