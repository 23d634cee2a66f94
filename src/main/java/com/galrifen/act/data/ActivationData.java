/*
 * Keeps the app's activation identifiers and install metadata in the "activation.pre" preferences
 * through Prefs, and caches several of them in public fields. Most getters check the field first,
 * then the stored key, and the androidId and sessionId getters create and store a value when both
 * are empty. The startup steps depend on order: checkVersion sets installChanged, which
 * initFirstOpenTime reads. initFirstOpenTime also falls back to the install time stored by
 * initInstallTime, and uses the current time when none is stored yet. Gaid lookups go through
 * GaidFetcher, and gaidCallback saves the result before passing it on.
 */
package com.galrifen.act.data;

import android.provider.Settings;
import android.text.TextUtils;

import com.galrifen.act.logic.ActivationManager;
import com.galrifen.act.publish.entity.DidEntity;
import com.galrifen.act.utils.CountryDetector;
import com.galrifen.base.log.VLog;
import com.galrifen.base.utils.DeviceInfo;
import com.galrifen.ch.logic.info.InstallInfo;
import com.galrifen.ch.publish.InstallInfoSource;
import com.galrifen.feature.base.host.HostInfo;

import java.util.UUID;

public class ActivationData implements HostInfo {
    /**
     * Filled by the first getSessionId call, either from key "sid" or as a new random UUID.
     */
    public String sessionId;
    public String gaid;
    public String lastVersion;
    public String currentVersion;
    public String androidId;

    /**
     * -1 means not loaded yet; getFirstOpenTime rereads storage while this is not positive.
     */
    public long firstOpenTime = -1;
    /**
     * Set only by checkVersion when the stored current version differs from the running one;
     * initFirstOpenTime then resets the first open time to now.
     */
    public boolean installChanged;

    /**
     * Replaced on every fetchGaid call, so only the latest caller hears the result of a fetch that
     * is still running.
     */
    public GaidFetcher.GaidCallback callback;
    /**
     * Listener handed to every GaidFetcher; it stores a non-empty gaid before forwarding it, and
     * forwards failures unchanged.
     */
    public GaidFetcher.GaidCallback gaidCallback = new GaidFetcher.GaidCallback() {
        @Override
        public void onFailed() {
            if (callback != null) {
                callback.onFailed();
            }
        }

        @Override
        public void onGaid(String gaid) {
            setGaid(gaid);
            if (callback != null) {
                callback.onGaid(gaid);
            }
        }
    };

    /**
     * Casts the object returned for HostInfo.class to ActivationData, so any other HostInfo type
     * throws ClassCastException here.
     */
    public static ActivationData getInstance() {
        return (ActivationData) com.didiglobal.booster.instrument.c.r0(HostInfo.class);
    }

    /**
     * Zero or negative codes are dropped, leaving the stored value as it was.
     */
    public void setInstallWho(int who) {
        VLog.infoTagged("ActivationDataReader", "setWho: " + who);
        if (who <= 0) {
            return;
        }
        Prefs.putInt("who", who);
    }

    /**
     * With a cached or stored gaid, callback.onGaid runs at once on the calling thread; otherwise
     * a GaidFetcher thread starts and its result reaches callback through gaidCallback.
     */
    public void fetchGaid(GaidFetcher.GaidCallback callback) {
        gaid = getGaid();
        this.callback = callback;
        if (TextUtils.isEmpty(gaid)) {
            GaidFetcher fetcher = new GaidFetcher();
            fetcher.setListener(gaidCallback);
            fetcher.start();
        } else {
            callback.onGaid(gaid);
        }
    }

    @Override
    public String getDid() {
        return Prefs.getString("did", "");
    }

    @Override
    public String getGaid() {
        if (!TextUtils.isEmpty(gaid)) {
            return gaid;
        }
        gaid = Prefs.getString("gaid", "");
        return gaid;
    }

    @Override
    public String getAbSlot() {
        return Prefs.getString("abslot", "");
    }

    /**
     * The lock makes concurrent first calls agree on one id; once created, the id is reused
     * through the field and, across restarts, through "sid".
     */
    @Override
    public String getSessionId() {
        synchronized (this) {
            if (TextUtils.isEmpty(sessionId)) {
                sessionId = Prefs.getString("sid", "");
                if (!TextUtils.isEmpty(sessionId)) {
                    return sessionId;
                }
                sessionId = UUID.randomUUID().toString();
                Prefs.putString("sid", sessionId);
            }
            return sessionId;
        }
    }

    @Override
    public String getSystemInfo() {
        // Computed by CountryDetector on each call; nothing is stored.
        return CountryDetector.detectCountry(com.didiglobal.booster.instrument.c.getAppContext());
    }

    @Override
    public synchronized String getSubChannel() {
        return Prefs.getString("sub", "UNKNOWN");
    }

    /**
     * Returns true only when the install source gives a non-empty referrer that differs from the
     * one stored under "instinfo". In that case it stores the referrer, the channel and sub
     * channel (empty ones become "UNKNOWN") and the installer code. Example: with "" saved and
     * referrer "utm=a", everything is stored and true is returned, and a second call with the same
     * referrer returns false. A null InstallInfo also returns false.
     */
    public boolean refreshInstallInfo() {
        synchronized (this) {
            InstallInfo installInfo = com.didiglobal.booster.instrument.c.r0(InstallInfoSource.class).getInstallInfo();
            if (installInfo != null) {
                String saved = Prefs.getString("instinfo", "");
                String referrer = installInfo.getReferrer();
                // An empty referrer becomes "UNKNOWN", which the next check treats as having no
                // referrer, so nothing stored is overwritten.
                if (TextUtils.isEmpty(referrer)) {
                    referrer = "UNKNOWN";
                }
                if (!saved.equals(referrer) && !"UNKNOWN".equals(referrer)) { // 有追加参数，且和本地的不同
                    setInstallInfo(referrer);

                    String channel = installInfo.getChannel();
                    if (TextUtils.isEmpty(channel)) {
                        channel = "UNKNOWN";
                    }
                    setChannel(channel);

                    String sub = installInfo.getSubChannel();
                    if (TextUtils.isEmpty(sub)) {
                        sub = "UNKNOWN";
                    }
                    setSubChannel(sub);

                    setInstallWho(installInfo.getInstallCode());

                    return true;
                }
                return false;
            }
        }
        return false;
    }

    @Override
    public String getAndroidId() {
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        androidId = Prefs.getString("aid", "");
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        androidId = Settings.Secure.getString(com.didiglobal.booster.instrument.c.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        Prefs.putString("aid", androidId);
        return androidId;
    }

    @Override
    public String getChannel() {
        synchronized (this) {
            return Prefs.getString("cha", "UNKNOWN");
        }
    }

    public String getCurrentVersion() {
        if (!TextUtils.isEmpty(currentVersion)) {
            return currentVersion;
        }
        currentVersion = Prefs.getString("curver", "");
        return currentVersion;
    }

    /**
     * Returns null when no did is stored; otherwise missing gen and install times become 0 here,
     * while getDidGenTime and getInstallTime default to -1.
     */
    public DidEntity getDidEntity() {
        String did = Prefs.getString("did", "");
        if (TextUtils.isEmpty(did)) {
            return null;
        }
        return new DidEntity(did,
                Prefs.getLong("did_gen_time", 0),
                Prefs.getString("abslot", ""),
                Prefs.getLong("insttime", 0));
    }

    public long getDidGenTime() {
        return Prefs.getLong("did_gen_time", -1);
    }

    public long getFirstOpenTime() {
        if (firstOpenTime > 0) {
            return firstOpenTime;
        }
        firstOpenTime = Prefs.getLong("fstopen", -1);
        return firstOpenTime;
    }

    public String getInstallChannel() {
        return Prefs.getString("install_channel", "");
    }

    public long getInstallTime() {
        return Prefs.getLong("insttime", -1);
    }

    public int getInstallWho() {
        return Prefs.getInt("install_who", 0);
    }

    public String getLastVersion() {
        if (!TextUtils.isEmpty(lastVersion)) {
            return lastVersion;
        }
        lastVersion = Prefs.getString("lastver", "");
        return lastVersion;
    }

    /**
     * When a first open time is stored, it is kept unless checkVersion saw a version change, in
     * which case it becomes now. When none is stored, it takes the stored install time, or now if
     * that is missing too, and saves it. Example: fstopen -1 and insttime 1000 give 1000.
     */
    public final void initFirstOpenTime() {
        firstOpenTime = getFirstOpenTime();
        if (firstOpenTime > 0) {
            if (installChanged) {
                firstOpenTime = System.currentTimeMillis();
                Prefs.putLong("fstopen", firstOpenTime);
            }
            return;
        }
        firstOpenTime = getInstallTime();
        if (firstOpenTime <= 0L) {
            firstOpenTime = System.currentTimeMillis();
        }
        Prefs.putLong("fstopen", firstOpenTime);
    }

    /**
     * Writes the current time only when no install time is stored, so the first run's time
     * survives later runs; setDidEntity can still replace it.
     */
    public final void initInstallTime() {
        long installTime = getInstallTime();
        VLog.infoTagged("ActivationDataReader", "initInstallTime pre: " + installTime);
        if (installTime <= 0) {
            installTime = System.currentTimeMillis();
            VLog.infoTagged("ActivationDataReader", "initInstallTime post: " + installTime);
            Prefs.putLong("insttime", installTime);
        }
    }

    /**
     * On first run (no lastver), both keys get the running version and installChanged stays false.
     * On later runs a changed version shifts the old curver into lastver. Example: lastver 1.0,
     * curver 1.1 and running 1.2 give lastver 1.1, curver 1.2 and installChanged true. The same
     * version changes nothing.
     */
    public final void checkVersion() {
        lastVersion = getLastVersion();
        currentVersion = getCurrentVersion();
        String version = DeviceInfo.getVersionName(com.didiglobal.booster.instrument.c.getAppContext());
        if (TextUtils.isEmpty(lastVersion)) {
            lastVersion = version;
            Prefs.putString("lastver", lastVersion);
            Prefs.putString("curver", version);
        } else {
            if (!version.equals(currentVersion)) {
                lastVersion = currentVersion;
                currentVersion = version;
                Prefs.putString("lastver", lastVersion);
                Prefs.putString("curver", currentVersion);
                installChanged = true;
            }
        }
    }

    /**
     * Calling getClass() on a null config throws NullPointerException, so this fails until
     * ActivationManager's config is set.
     */
    public final void migrateOldData() {
        VLog.infoTagged("ActivationDataReader", "migrateOldData: start");
        // no old data is read; this only requires the config to be set
        ActivationManager.getInstance().config.getClass();
    }

    /**
     * Empty channels are ignored and the previous value stays; setSubChannel works the same way.
     */
    public final void setChannel(String channel) {
        VLog.infoTagged("ActivationDataReader", "setChannel: " + channel);
        if (TextUtils.isEmpty(channel)) {
            return;
        }
        Prefs.putString("cha", channel);
    }

    /**
     * Merges an incoming entity field by field. Each of did, abslot, gen time and install time is
     * written only when the new value is non-empty or positive and differs from the stored one, so
     * absent fields never erase stored data. A null entity does nothing.
     */
    public void setDidEntity(DidEntity didEntity) {
        if (didEntity == null) return;

        VLog.infoTagged("ActivationDataReader", "setDidEntity: did: %s, abslot: %s, genTime: %d",
                didEntity.getDid(),
                didEntity.getAbslot(),
                didEntity.getGenTime());

        String localDid = getDid();

        if (!TextUtils.isEmpty(didEntity.getDid()) && !didEntity.getDid().equals(localDid)) {
            Prefs.putString("did", didEntity.getDid());
        }

        String localAbSlot = getAbSlot();
        if (!TextUtils.isEmpty(didEntity.getAbslot()) && !didEntity.getAbslot().equals(localAbSlot)) {
            Prefs.putString("abslot", didEntity.getAbslot());
        }

        long localGenTime = getDidGenTime();
        // Because getDidGenTime defaults to -1, the first positive gen time always differs from it
        // and is written.
        if(didEntity.getGenTime() > 0 && localGenTime != didEntity.getGenTime()) {
            Prefs.putLong("did_gen_time", didEntity.getGenTime());
        }

        long localInstallTime = getInstallTime();
        if (didEntity.getInstallTime() > 0 && localInstallTime != didEntity.getInstallTime()) {
            Prefs.putLong("insttime", didEntity.getInstallTime());
        }
    }

    /**
     * A failed fetch passes an empty value here, which is neither cached nor stored, so the
     * previous gaid is kept.
     */
    public void setGaid(String gaid) {
        VLog.infoTagged("ActivationDataReader", "setGaid: " + gaid);
        if (TextUtils.isEmpty(gaid)) {
            return;
        }
        this.gaid = gaid;
        Prefs.putString("gaid", gaid);
    }

    public final void setInstallInfo(String install) {
        VLog.infoTagged("ActivationDataReader", "setInstallInfo: " + install);
        if (TextUtils.isEmpty(install)) {
            return;
        }
        Prefs.putString("instinfo", install);
    }

    public void setIpCountry(String country) {
        VLog.infoTagged("ActivationDataReader", "setIpCountry: " + country);
        if (TextUtils.isEmpty(country)) {
            return;
        }
        Prefs.putString("ipcountry", country);
    }

    public final void setSubChannel(String channel) {
        VLog.infoTagged("ActivationDataReader", "setSubChannel: " + channel);
        if (TextUtils.isEmpty(channel)) {
            return;
        }
        Prefs.putString("sub", channel);
    }
}
