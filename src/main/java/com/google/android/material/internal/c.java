package com.google.android.material.internal;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.GLES20;
import android.os.Environment;
import android.os.IBinder;
import android.os.Parcel;
import android.os.StatFs;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.lifecycle.LifecycleOwner;

import com.galrifen.au.player.entity.AudioInfoBean;
import com.galrifen.au.player.manager.AudioClientManager;
import com.galrifen.audio.player.client.AudioPlayerClient;
import com.galrifen.audio.player.client.FunctionObserver;
import com.galrifen.audio.player.client.LiveDataObserver;
import com.google.android.exoplayer2.util.Util;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.jeremyliao.liveeventbus.core.Observable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The player's shared helpers: event channels, the "QuantumPlayer" prefs, time, files, device and ids. */
public class c {

    /** The player prefs; MediaPlayerCore fills it on first use. */
    public static SharedPreferences playerPrefs;
    /** The last audio playback's from / referer. */
    public static String audioFrom;
    public static String audioReferer;
    /** The audio player application's class loader. */
    public static ClassLoader audioClassLoader;

    // ---- event channels (LiveEventBus) ----

    public static Observable<Object> get(String key) {
        return LiveEventBus.get(key);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static Observable get(String key, Class type) {
        return LiveEventBus.get(key, type);
    }

    // ---- audio player ----

    public static AudioClientManager getAudioClientManager() {
        return AudioClientManager.Companion.getInstance();
    }

    /** Tells onState every play state change (state, track) while owner is alive. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void observePlayState(LifecycleOwner owner, kotlin.jvm.functions.Function2<? super Integer, ? super AudioInfoBean, kotlin.Unit> onState) {
        AudioPlayerClient.Companion.getInstance().getPlayStateLiveData().observe(owner, new FunctionObserver(onState));
    }

    /** Tells onPosition every playback position while owner is alive. */
    public static void observeProgress(LifecycleOwner owner, kotlin.jvm.functions.Function1<Long, kotlin.Unit> onPosition) {
        AudioPlayerClient.Companion.getInstance().getProgressLiveData().observe(owner, new LiveDataObserver<Long>(onPosition));
    }

    // ---- prefs ----

    private static SharedPreferences prefs() {
        if (playerPrefs == null) {
            try {
                Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
                playerPrefs = app.getSharedPreferences("QuantumPlayer", 0);
            } catch (Exception ex) {
                throw new IllegalStateException("no application context", ex);
            }
        }
        return playerPrefs;
    }

    public static int U(String key, int def) {
        return prefs().getInt(key, def);
    }

    public static void Y0(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static void putInt(String key, int value) {
        Y0(key, value);
    }

    public static boolean getBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static float getFloat(String key) {
        return prefs().getFloat(key, 0f);
    }

    public static void putFloat(String key, float value) {
        prefs().edit().putFloat(key, value).apply();
    }

    public static long W(String key) {
        return prefs().getLong(key, 0L);
    }

    public static void Z0(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    // ---- time and stats ----

    public static long elapsedSince(long start) {
        return System.currentTimeMillis() - start;
    }

    /** 65000 gives "01:05", 3725000 gives "1:02:05". */
    public static String formatDuration(long ms) {
        long s = ms / 1000;
        return s >= 3600 ? String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
                : String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    /** Free internal storage in MB. */
    public static long getAvailableInternalStorageMb() {
        StatFs fs = new StatFs(Environment.getDataDirectory().getPath());
        return fs.getAvailableBytes() / (1024 * 1024);
    }

    public static String getExternalFilesPath(Context context) {
        File dir = context.getExternalFilesDir(null);
        return dir == null ? "" : dir.getAbsolutePath();
    }

    /** Comma-joined values; null gives "". */
    public static String joinWithCommas(long[] values) {
        if (values == null) return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) sb.append(',');
            sb.append(values[i]);
        }
        return sb.toString();
    }

    // ---- files ----

    /** Extension without the dot, "" when there is none. */
    public static String getFileSuffix(String path) {
        if (path == null) return "";
        int dot = path.lastIndexOf('.');
        return dot < 0 || dot < path.lastIndexOf('/') ? "" : path.substring(dot + 1);
    }

    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }

    /** Empties the directory, creating it when missing. */
    public static void emptyDirectory(String dir) {
        File d = new File(dir);
        deleteTree(d);
        d.mkdirs();
    }

    private static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File child : children) deleteTree(child);
        }
        f.delete();
    }

    /** The first n bytes of a file as hex; "" when it can't be read. */
    public static String readFileHeaderHex(String path, int n) {
        if (TextUtils.isEmpty(path)) return "";
        FileInputStream in = null;
        try {
            in = new FileInputStream(path);
            byte[] buf = new byte[n];
            int len = in.read(buf);
            StringBuilder sb = new StringBuilder();
            for (int k = 0; k < len; k++) sb.append(String.format("%02x", buf[k]));
            return sb.toString();
        } catch (IOException ex) {
            return "";
        } finally {
            Util.closeQuietly(in);
        }
    }

    /** A subtitle file's charset: its BOM, else UTF-8 when the head decodes as UTF-8, else windows-1252. */
    public static String detectCharset(File file) throws IOException {
        byte[] head = new byte[8192];
        int len;
        try (FileInputStream in = new FileInputStream(file)) {
            len = Math.max(in.read(head), 0);
        }
        if (len >= 3 && (head[0] & 0xff) == 0xef && (head[1] & 0xff) == 0xbb && (head[2] & 0xff) == 0xbf) return "UTF-8";
        if (len >= 2 && (head[0] & 0xff) == 0xff && (head[1] & 0xff) == 0xfe) return "UTF-16LE";
        if (len >= 2 && (head[0] & 0xff) == 0xfe && (head[1] & 0xff) == 0xff) return "UTF-16BE";
        // endOfInput false: a character cut at the end of the head is no error.
        return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(head, 0, len), CharBuffer.allocate(len), false).isError()
                ? "windows-1252" : "UTF-8";
    }

    /** The text of an asset (the danmaku shaders). */
    public static String readAssetText(String name, Resources res) {
        InputStream in = null;
        try {
            in = res.getAssets().open(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toString("UTF-8");
        } catch (IOException ex) {
            return null;
        } finally {
            Util.closeQuietly(in);
        }
    }

    // ---- URIs and reflection ----

    /** file, content or no scheme. */
    public static boolean isLocalScheme(String scheme) {
        return TextUtils.isEmpty(scheme) || "file".equalsIgnoreCase(scheme) || "content".equalsIgnoreCase(scheme);
    }

    public static boolean isFileScheme(String scheme) {
        return "file".equalsIgnoreCase(scheme);
    }

    public static boolean isNullOrEmpty(String[] urls) {
        return urls == null || urls.length == 0;
    }

    public static boolean isClassPresent(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    // ---- UI and device ----

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /** "wifi", "mobile", ... or "unknown" when offline. */
    public static String getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info == null || !info.isConnected() ? "unknown" : info.getTypeName().toLowerCase(Locale.US);
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** Closes the keyboard of an input box and drops its focus. */
    public static void clearFocusAndHideKeyboard(Context context, View edit) {
        edit.clearFocus();
        hideKeyboard(context, edit);
    }

    public static Activity getActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static boolean isAppInstalled(Context context, String pkg) {
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /** Compiles a GLES shader; 0 when it fails. */
    public static int compileShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        if (shader == 0) return 0;
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    // ---- activation and ids ----

    public static Map<String, String> newParams() {
        return new HashMap<>();
    }

    public static void putCode(Map<String, String> params, int code) {
        params.put("code", String.valueOf(code));
    }

    public static final class AdInfo {
        public final String id;

        AdInfo(String id) {
            this.id = id;
        }
    }

    /** The advertising id straight from the Play services binder; blocks, so off the main thread. */
    public static AdInfo getAdvertisingIdInfo(Context context) throws Exception {
        final LinkedBlockingQueue<IBinder> queue = new LinkedBlockingQueue<>(1);
        ServiceConnection conn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                queue.offer(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms");
        if (!context.bindService(intent, conn, Context.BIND_AUTO_CREATE)) throw new IOException("ads identifier service not found");
        try {
            IBinder binder = queue.poll(10, TimeUnit.SECONDS);
            if (binder == null) throw new IOException("ads identifier service timed out");
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                binder.transact(1, data, reply, 0);
                reply.readException();
                return new AdInfo(reply.readString());
            } finally {
                data.recycle();
                reply.recycle();
            }
        } finally {
            context.unbindService(conn);
        }
    }

    /** MD5 as lowercase hex. */
    public static String md5Hex(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
