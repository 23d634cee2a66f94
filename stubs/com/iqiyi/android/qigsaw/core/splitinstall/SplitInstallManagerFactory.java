// Stands in for Qigsaw's split-install service (com.iqiyi.android.qigsaw.core, not served), which serves the Play Core
// split-install API: a module is downloaded through the downloader the app gave Qigsaw.install, from the split server
// that the system property "split.host" names, and the install step then reports it installed (no split code is loaded).
package com.iqiyi.android.qigsaw.core.splitinstall;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.play.core.common.IntentSenderForResultStarter;
import com.google.android.play.core.splitinstall.SplitInstallManager;
import com.google.android.play.core.splitinstall.SplitInstallRequest;
import com.google.android.play.core.splitinstall.SplitInstallSessionState;
import com.google.android.play.core.splitinstall.SplitInstallStateUpdatedListener;
import com.google.android.play.core.splitinstall.model.SplitInstallErrorCode;
import com.google.android.play.core.tasks.Task;
import com.google.android.play.core.tasks.Tasks;
import com.iqiyi.android.qigsaw.core.Qigsaw;
import com.iqiyi.android.qigsaw.core.splitdownload.DownloadCallback;
import com.iqiyi.android.qigsaw.core.splitdownload.DownloadRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public final class SplitInstallManagerFactory {
    private static Manager manager;

    public static synchronized SplitInstallManager create(Context context) {
        if (manager == null) manager = new Manager(context.getApplicationContext());
        return manager;
    }

    static final class Manager implements SplitInstallManager {
        private final Context context;
        private final List<SplitInstallStateUpdatedListener> listeners = new CopyOnWriteArrayList<>();
        private final Set<String> installed = Collections.synchronizedSet(new HashSet<>());
        private final Set<Integer> running = Collections.synchronizedSet(new HashSet<>());
        private final Handler main = new Handler(Looper.getMainLooper());
        private int lastSessionId;

        Manager(Context context) {
            this.context = context;
        }

        private void post(int sessionId, int status, int errorCode, long downloaded, List<String> modules) {
            SplitInstallSessionState state = SplitInstallSessionState.create(sessionId, status, errorCode, downloaded, 0,
                    modules, new ArrayList<>());
            main.post(() -> {
                for (SplitInstallStateUpdatedListener l : listeners) l.onStateUpdate(state);
            });
        }

        @Override
        public synchronized Task<Integer> startInstall(SplitInstallRequest request) {
            List<String> modules = request.getModuleNames();
            if (Qigsaw.downloader == null || modules.isEmpty()) return Tasks.b(new IllegalStateException("no split to download"));
            int sessionId = ++lastSessionId;
            String host = System.getProperty("split.host", "https://static-res.example");
            File dir = new File(context.getFilesDir(), "qigsaw/splits");
            dir.mkdirs();
            running.add(sessionId);
            List<DownloadRequest> requests = new ArrayList<>();
            for (String module : modules) {
                requests.add(new DownloadRequest(host + "/splits/" + module + ".apk", dir.getPath(), module + ".apk", null, module));
            }
            Qigsaw.downloader.startDownload(sessionId, requests, new DownloadCallback() {
                @Override public void onProgress(long downloaded) { post(sessionId, 2, 0, downloaded, modules); }

                /** The install step: the downloaded splits count as installed. */
                @Override public void onCompleted() {
                    running.remove(sessionId);
                    installed.addAll(modules);
                    post(sessionId, 5, 0, 0, modules);
                }

                /** Play Core reports a failed split download as a network error (the downloader's own code is -1). */
                @Override public void onError(int code) {
                    running.remove(sessionId);
                    post(sessionId, 6, SplitInstallErrorCode.NETWORK_ERROR, 0, modules);
                }

                @Override public void onCanceling() { }

                @Override public void onCanceled() { post(sessionId, 7, 0, 0, modules); }
            });
            return Tasks.a(sessionId);
        }

        @Override public void registerListener(SplitInstallStateUpdatedListener listener) { listeners.add(listener); }

        @Override public void unregisterListener(SplitInstallStateUpdatedListener listener) { listeners.remove(listener); }

        @Override public void a(SplitInstallStateUpdatedListener listener) { registerListener(listener); }

        @Override public void b(SplitInstallStateUpdatedListener listener) { unregisterListener(listener); }

        @Override public boolean startConfirmationDialogForResult(SplitInstallSessionState state, Activity activity, int requestCode) { return false; }

        @Override public boolean startConfirmationDialogForResult(SplitInstallSessionState state, IntentSenderForResultStarter starter, int requestCode) { return false; }

        /** A finished session has nothing to cancel (its downloaded split stays). */
        @Override public Task<Void> cancelInstall(int sessionId) {
            if (running.remove(sessionId)) Qigsaw.downloader.cancelDownloadSync(sessionId);
            return Tasks.a(null);
        }

        @Override public Task<SplitInstallSessionState> getSessionState(int sessionId) { return Tasks.b(new IllegalArgumentException("no session")); }

        @Override public Task<List<SplitInstallSessionState>> getSessionStates() { return Tasks.a(new ArrayList<>()); }

        @Override public Task<Void> deferredUninstall(List<String> modules) { return Tasks.a(null); }

        @Override public Task<Void> deferredInstall(List<String> modules) { return Tasks.a(null); }

        @Override public Task<Void> deferredLanguageInstall(List<Locale> languages) { return Tasks.a(null); }

        @Override public Task<Void> deferredLanguageUninstall(List<Locale> languages) { return Tasks.a(null); }

        @Override public Set<String> getInstalledLanguages() { return new HashSet<>(); }

        @Override public Set<String> getInstalledModules() { return new HashSet<>(installed); }
    }
}
