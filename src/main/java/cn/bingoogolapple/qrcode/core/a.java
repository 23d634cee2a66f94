package cn.bingoogolapple.qrcode.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.util.Log;

import com.galrifen.bpl.common.FormatMetadata;
import com.galrifen.bpl.common.PlaybackHost;
import com.google.android.exoplayer2.extractor.mp4.SeekInfo;
import com.google.android.exoplayer2.extractor.mp4.SeekState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** ExoPlayer utility statics and the ad SDK's globals. */
public class a {

    /** Set once the ad SDK has started. */
    public static Object startedAdapter;
    /** The application context of the ad SDK. */
    public static Context appContext;
    /** The ad app id. */
    public static String appId;
    /** The ad token (also the report AES key). */
    public static String token;
    /** The ad SDK's package install receiver. */
    public static BroadcastReceiver installReceiver;
    /** The ad SDK's shared video cache proxy, built on the first video ad. */
    public static app.ads.sdk.videocache.ProxyCache videoProxyCache;
    /** The ad SDK's config, made by the first adapter. */
    public static com.torrono.sdk.config.a config;

    /** Little-endian short at offset. */
    public static void writeLittleEndianShort(byte[] data, int offset, short value) {
        data[offset] = (byte) value;
        data[offset + 1] = (byte) (value >> 8);
    }

    /** Int at offset, in the byte order that readBigEndianInt() reads. */
    public static void writeBigEndianInt(byte[] data, int offset, int value) {
        data[offset] = (byte) (value >> 24);
        data[offset + 1] = (byte) (value >> 16);
        data[offset + 2] = (byte) (value >> 8);
        data[offset + 3] = (byte) value;
    }

    /** The first four bytes as a big-endian int (an MPEG audio frame header reads this way). */
    public static int readBigEndianInt(byte[] data) {
        return (data[0] & 0xff) << 24 | (data[1] & 0xff) << 16 | (data[2] & 0xff) << 8 | (data[3] & 0xff);
    }

    /** Vorbis codec private data (Xiph-laced headers) into the identification and setup headers. */
    public static List<byte[]> parseVorbisCodecPrivate(byte[] codecPrivate) {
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
    public static void logFormats(List<FormatMetadata> formats, PlaybackHost reporter) {
        if (formats == null) {
            return;
        }
        for (FormatMetadata format : formats) {
            Log.i("FormatMetadata", format.id + ":" + format.sampleMimeType + " codecs=" + format.codecs + " tag=" + format.codecTag
                    + " " + format.width + "x" + format.height + " " + format.channelCount + "ch " + format.sampleRate + "Hz");
        }
    }

    /** The seek point of an mp4 as JSON, for the index cache. */
    public static JSONObject seekInfoToJson(SeekInfo seekInfo, String uri) throws JSONException {
        JSONObject json = new JSONObject().put("uri", uri).put("a", seekInfo.a).put("b", seekInfo.b).put("c", seekInfo.c)
                .put("d", seekInfo.d).put("e", seekInfo.e).put("f", seekInfo.f).put("g", seekInfo.g).put("j", seekInfo.j)
                .put("k", seekInfo.k).put("l", seekInfo.l).put("m", seekInfo.m).put("n", seekInfo.n).put("p", seekInfo.p)
                .put("q", seekInfo.q);
        if (seekInfo.r != null) {
            JSONArray entries = new JSONArray();
            for (SeekState.CttsCheckpoint entry : seekInfo.r) {
                entries.put(new JSONArray().put(entry.a).put(entry.b).put(entry.c).put(entry.d).put(entry.e));
            }
            json.put("r", entries);
        }
        json.putOpt("s", chunkEntries(seekInfo.s));
        json.putOpt("t", chunkEntries(seekInfo.t));
        return json;
    }

    private static JSONArray chunkEntries(List<SeekState.ChunkCheckpoint> list) {
        if (list == null) {
            return null;
        }
        JSONArray entries = new JSONArray();
        for (SeekState.ChunkCheckpoint entry : list) {
            entries.put(new JSONArray().put(entry.a).put(entry.b).put(entry.c).put(entry.d).put(entry.e).put(entry.f)
                    .put(entry.g).put(entry.h).put(entry.i));
        }
        return entries;
    }

    /** The seek point that seekInfoToJson wrote. */
    public static SeekInfo seekInfoFromJson(String jsonText) throws JSONException {
        JSONObject json = new JSONObject(jsonText);
        SeekInfo seekInfo = new SeekInfo();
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
                SeekState.CttsCheckpoint entry = new SeekState.CttsCheckpoint();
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

    private static ArrayList<SeekState.ChunkCheckpoint> chunkEntries(JSONArray entries) throws JSONException {
        if (entries == null) {
            return null;
        }
        ArrayList<SeekState.ChunkCheckpoint> list = new ArrayList<>();
        for (int index = 0; index < entries.length(); index++) {
            JSONArray values = entries.getJSONArray(index);
            SeekState.ChunkCheckpoint entry = new SeekState.ChunkCheckpoint();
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
