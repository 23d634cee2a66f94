package cn.bingoogolapple.qrcode.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.media.MediaFormat;
import android.util.Log;

import com.galrifen.bpl.common.FormatMetadata;
import com.galrifen.bpl.common.PlaybackHost;
import com.google.android.exoplayer2.extractor.mp4.i;
import com.google.android.exoplayer2.extractor.mp4.j;

import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.MediaFormatUtil;
import com.google.android.exoplayer2.util.TraceUtil;
import com.google.android.exoplayer2.video.ColorInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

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
    /** The ad SDK's package install receiver. */
    public static BroadcastReceiver e;
    /** The ad SDK's shared video cache proxy, built on the first video ad. */
    public static app.ads.sdk.videocache.ProxyCache d_4;
    /** The ad SDK's config, made by the first adapter. */
    public static com.torrono.sdk.config.a f;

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

    /** Logs the track formats that FFmpeg found in a source. */
    public static void C0(List<FormatMetadata> formats, PlaybackHost reporter) {
        if (formats == null) {
            return;
        }
        for (FormatMetadata format : formats) {
            Log.i("FormatMetadata", format.id + ":" + format.sampleMimeType + " codecs=" + format.codecs + " tag=" + format.codecTag
                    + " " + format.width + "x" + format.height + " " + format.channelCount + "ch " + format.sampleRate + "Hz");
        }
    }

    /** The seek point of an mp4 as JSON, for the index cache. */
    public static JSONObject i0(i seekInfo, String uri) throws JSONException {
        JSONObject json = new JSONObject().put("uri", uri).put("a", seekInfo.a).put("b", seekInfo.b).put("c", seekInfo.c)
                .put("d", seekInfo.d).put("e", seekInfo.e).put("f", seekInfo.f).put("g", seekInfo.g).put("j", seekInfo.j)
                .put("k", seekInfo.k).put("l", seekInfo.l).put("m", seekInfo.m).put("n", seekInfo.n).put("p", seekInfo.p)
                .put("q", seekInfo.q);
        if (seekInfo.r != null) {
            JSONArray entries = new JSONArray();
            for (j.a entry : seekInfo.r) {
                entries.put(new JSONArray().put(entry.a).put(entry.b).put(entry.c).put(entry.d).put(entry.e));
            }
            json.put("r", entries);
        }
        json.putOpt("s", chunkEntries(seekInfo.s));
        json.putOpt("t", chunkEntries(seekInfo.t));
        return json;
    }

    private static JSONArray chunkEntries(List<j.b> list) {
        if (list == null) {
            return null;
        }
        JSONArray entries = new JSONArray();
        for (j.b entry : list) {
            entries.put(new JSONArray().put(entry.a).put(entry.b).put(entry.c).put(entry.d).put(entry.e).put(entry.f)
                    .put(entry.g).put(entry.h).put(entry.i));
        }
        return entries;
    }

    /** The seek point that i0 wrote. */
    public static i k0(String jsonText) throws JSONException {
        JSONObject json = new JSONObject(jsonText);
        i seekInfo = new i();
        seekInfo.a = json.getLong("a");
        seekInfo.b = json.getInt("b");
        seekInfo.c = json.getInt("c");
        seekInfo.d = json.getInt("d");
        seekInfo.e = json.getInt("e");
        seekInfo.f = json.getInt("f");
        seekInfo.g = json.getLong("g");
        seekInfo.j = json.getLong("j");
        seekInfo.k = json.getInt("k");
        seekInfo.l = json.getLong("l");
        seekInfo.m = json.getInt("m");
        seekInfo.n = json.getInt("n");
        seekInfo.p = json.getInt("p");
        seekInfo.q = json.getInt("q");
        JSONArray entries = json.optJSONArray("r");
        if (entries != null) {
            seekInfo.r = new ArrayList<>();
            for (int index = 0; index < entries.length(); index++) {
                JSONArray values = entries.getJSONArray(index);
                j.a entry = new j.a();
                entry.a = values.getInt(0);
                entry.b = values.getInt(1);
                entry.c = values.getInt(2);
                entry.d = values.getInt(3);
                entry.e = values.getInt(4);
                seekInfo.r.add(entry);
            }
        }
        seekInfo.s = chunkEntries(json.optJSONArray("s"));
        seekInfo.t = chunkEntries(json.optJSONArray("t"));
        return seekInfo;
    }

    private static ArrayList<j.b> chunkEntries(JSONArray entries) throws JSONException {
        if (entries == null) {
            return null;
        }
        ArrayList<j.b> list = new ArrayList<>();
        for (int index = 0; index < entries.length(); index++) {
            JSONArray values = entries.getJSONArray(index);
            j.b entry = new j.b();
            entry.a = values.getInt(0);
            entry.b = values.getInt(1);
            entry.c = values.getInt(2);
            entry.d = values.getInt(3);
            entry.e = values.getLong(4);
            entry.f = values.getInt(5);
            entry.g = values.getInt(6);
            entry.h = values.getInt(7);
            entry.i = values.getInt(8);
            list.add(entry);
        }
        return list;
    }
}
