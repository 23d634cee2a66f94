/*
 * Runs device activation: it fetches a device id (DidEntity), signs in, and sends an install
 * request when the stored install channel is missing, changed or flagged for reinstall by signin.
 * onFinish fetches the GAID, and startRequest either fetches the DID or, if one is stored, signs
 * in and schedules a 6-second waiter; the DID fetch success path does the same. Installs are gated
 * by canInvokeInstall, which refuses while hasWaiter is set (true from construction until onLaunch
 * runs tryInstallOnStart), while an install is in flight, or while no DID exists. Referrer
 * callbacks may also start an install on a background task, and shared state is guarded by the
 * manager's lock.
 */
package com.galrifen.act.logic;

import android.text.TextUtils;

import com.didiglobal.booster.instrument.c;
import com.galrifen.act.data.ActivationData;
import com.galrifen.act.data.DelayedTask;
import com.galrifen.act.data.GaidFetcher;
import com.galrifen.act.data.Prefs;
import com.galrifen.act.publish.PublishListener;
import com.galrifen.act.publish.config.PublishConfig;
import com.galrifen.act.publish.entity.DidEntity;
import com.galrifen.act.publish.entity.SigninEntity;
import com.galrifen.act.request.ActivationException;
import com.galrifen.act.request.DidFetchRequest;
import com.galrifen.act.request.DidRefreshRequest;
import com.galrifen.act.request.SigninRequest;
import com.galrifen.bs.entity.BaseRequestEntity;
import com.galrifen.bs.utils.concurrent.TaskExecutor;
import com.galrifen.ch.logic.info.InstallInfo;
import com.galrifen.ch.publish.InstallInfoSource;
import com.galrifen.ch.publish.InstallListener;
import com.galrifen.network.okhttp.BaseCachedRequest;
import com.galrifen.st.publish.Publisher;

public class ActivationManager implements PublishListener, InstallListener {

    private static final String TAG = "Activation";

    // A reinstall requested by the signin response is only honoured
    // while fewer install attempts than this have been made.
    private static final int maxAttempts = 5;

    public static ActivationManager getInstance() {
    	return (ActivationManager) c.r0(PublishListener.class);
    }

    /**
     * Incremented by every invokeInstall call before its result is known, so failed attempts count
     * too; it is only compared with maxAttempts when signin asks for a reinstall.
     */
    public int installAttempts;
    /**
     * Set while a signin request is pending so that a second invokeSignin returns at once; both
     * response callbacks clear it.
     */
    public boolean isSigningIn;
    /**
     * Set by invokeInstall and cleared by its response callbacks, so canInvokeInstall refuses to
     * start a second install while one is pending.
     */
    public volatile boolean isInstalling;
    /**
     * Starts true, so canInvokeInstall refuses every install until tryInstallOnStart clears it;
     * onInstallInfo refreshes install info early while it is still true.
     */
    public volatile boolean hasWaiter = true;
    /**
     * Cleared after the first signin response that carries data, after which invokeSignin sends
     * nothing for the rest of this instance's life.
     */
    public boolean signinEnabled = true;

    /**
     * Set in onConfigured, where the manager registers itself as its listener only when no install
     * channel is stored.
     */
    public InstallInfoSource channelService;
    public DelayedTask waiter;

    public PublishConfig config;
    
    /**
     * hasWaiter is cleared before the gate check because canInvokeInstall refuses while it is
     * true; without the reset this path could never install. Passing null to needInstall means
     * only an install-changed flag or an empty stored channel leads to an install here.
     */
    private synchronized void tryInstallOnStart() {
        waiter = null;
        hasWaiter = false;
        if (!canInvokeInstall()) {
            return;
        }
        if (needInstall(null)) {
            ActivationData.getInstance().refreshInstallInfo();
            invokeInstall();
        }
    }

    @Override
    public void onInstallInfo(InstallInfo info) {
        synchronized (this) {
            // Info without a referrer is ignored entirely, including the early refresh below.
            if (info == null || TextUtils.isEmpty(info.getReferrer())) {
                return;
            }

        	if (hasWaiter)
        	{
        		ActivationData.getInstance().refreshInstallInfo();
        	}
        	
            dispatchReferrer(info);
        }
    }

    /**
     * The check runs on a TaskExecutor task rather than on the caller's thread, and it takes the
     * manager lock again before installing, so it is ordered with the launch and signin install
     * paths.
     */
    public final void dispatchReferrer(final InstallInfo info) {
        TaskExecutor.execute(2, new Runnable() {
            @Override
            public void run() {
                String installChannel = ActivationData.getInstance().getInstallChannel();
                int installWho = ActivationData.getInstance().getInstallWho();
                c.logInfo(TAG, "dispatch: who - " 
                		+ info.getInstallCode()
                        + ", referrer: " 
                        + info.getReferrer()
                        + ", installChannel: " 
                        + installChannel
                );

                // Install when no usable channel is stored yet, or when an organic channel
                // may be replaced by the referrer of who 60002 / 60006.
                if (
                		TextUtils.isEmpty(installChannel)
                        || "UNKNOWN".equals(installChannel)
                        || (installWho != 60001 && installWho != 60000)
                        && ("google-play".equals(installChannel)
                        || "(not set)".equals(installChannel))
                        && (60002 == info.getInstallCode() || 60006 == info.getInstallCode())
                ) {
                    synchronized (ActivationManager.this) {
                        // refreshInstallInfo is evaluated last, so it only runs once the gate and
                        // the channel comparison pass, and its result must also be true for the
                        // install to start.
                        if (canInvokeInstall() && needInstall(info.getChannel()) && ActivationData.getInstance().refreshInstallInfo()) {
                            invokeInstall();
                        }
                    }
                }

                config.getClass();
            }
        });
    }

    @Override
    public void onStart() {
        // Clearing the flag at start means needInstall only reports an update install if the flag
        // is set again afterwards.
        ActivationData.getInstance().installChanged = false;
    }

    @Override
    public void onFinish() {
        c.logInfo(TAG, "startActivation");
        ActivationData.getInstance().fetchGaid(new GaidFetcher.GaidCallback() {
            @Override
            public void onGaid(String id) {
                startRequest();
            }

            @Override
            public void onFailed() {
            }
        });
    }

    @Override
    public void onConfigured(PublishConfig newConfig) {
        config = newConfig;
        channelService = c.r0(InstallInfoSource.class);
        
        if (config.autoRetry) {
            if (TextUtils.isEmpty(ActivationData.getInstance().getInstallChannel())) {
                channelService.setListener(this);
            }

            ActivationData data = ActivationData.getInstance();
            data.migrateOldData();
            data.getSessionId();
            data.checkVersion();
            data.initInstallTime();
            data.initFirstOpenTime();
        }

        config.getClass();
    }
    
    /**
     * Without a DID, the DID fetch success callback later starts the install waiter and signin;
     * with one, both start here.
     */
    private void startRequest() {
        c.logInfo(TAG, "startRequest");
        if (needGetDid()) {
            invokeGetDid();
        } else {
            invokeSignin();
            waitInvokeInstall();
        }
    }

    /**
     * Every caller here holds the manager lock across this check and invokeInstall, so the check
     * and setting isInstalling cannot interleave with another install path.
     */
    public boolean canInvokeInstall() {
        if (hasWaiter) {
            c.logInfo(TAG, "can not invokeInstall, waiter not null");
            return false;
        }

        if (isInstalling) {
            c.logInfo(TAG, "can not invokeInstall, isInstalling is true");
            return false;
        }

        if (needGetDid()) {
            c.logInfo(TAG, "can not invokeInstall, needGetDid is true");
            return false;
        }

        return true;
    }

    public final boolean needGetDid() {
        return ActivationData.getInstance().getDidEntity() == null;
    }

    /**
     * The DID is re-checked because this method is public and a DID may already be stored by
     * another response.
     */
    public final void invokeGetDid() {
        c.logInfo(TAG, "invokeGetDid");
        if (!needGetDid()) {
            return;
        }

        DidFetchRequest.create(new BaseCachedRequest.ResponseCallback() {
            @Override
            public void onSuccess(Object result, Object headers, boolean fromCache) {
                BaseRequestEntity response = (BaseRequestEntity) result;
                // A failed or empty response returns without storing anything, so needGetDid stays
                // true and canInvokeInstall keeps refusing.
                if (response == null || !response.isSuccess() || response.getData() == null) {
                    c.logInfo(TAG, "GetDidRequest, onResponseSuccess onFailed");
                    if (config != null && config.source != null) {
                        new ActivationException(
                                response == null ? -1 : response.getStatus(),
                                response == null ? "unknown" : response.getMsg()
                        );
                    }
                    return;
                }
                c.logInfo(TAG, "GetDidRequest, onResponseSuccess: " + response.getData());
                // The DID is stored before the waiter and signin start, so needInstall and later
                // canInvokeInstall checks see needGetDid as false.
                ActivationData.getInstance().setDidEntity((DidEntity) response.getData());
                waitInvokeInstall();
                invokeSignin();

                if (config != null) {
                    if (config.source != null) {
	        			c.r0(Publisher.class).flush();
                    }
                } 
            }

            @Override
            public void onError(Exception exception, Object headers) {
                c.logInfo(TAG, "GetDidRequest, onResponseFailure msg: " + exception.getMessage());
            }
        }, null).loadOrFetch();
    }

    /**
     * isInstalling is set and the attempt counted before the request is sent, so a request that
     * later fails still counts toward maxAttempts.
     */
    public void invokeInstall() {
        synchronized(this) {
            isInstalling = true;
            c.logInfo(TAG, "invokeInstall");
            installAttempts++;

            DidRefreshRequest.create(new BaseCachedRequest.ResponseCallback() {
                @Override
                public void onSuccess(Object result, Object headers, boolean fromCache) {
                    BaseRequestEntity response = (BaseRequestEntity) result;
                    c.logInfo(TAG, "InstallRequest onResponseSuccess");
                    if (response == null || !response.isSuccess() || response.getData() == null) {
                        c.logInfo(TAG, "InstallRequest onResponseSuccess fail");
                        if (config == null) {
                            return;
                        }
                        if (config.extras != null) {
                            new ActivationException(
                                    response == null ? -1 : response.getStatus(),
                                    response == null ? "unknown" : response.getMsg()
                            );
                        }
                    } else {
                        c.logInfo(TAG, "InstallRequest onResponseSuccess success");
                        ActivationData.getInstance();
                        // On success the current channel and the stored who value (0 when none is
                        // stored) are saved as install_channel and install_who, and the returned
                        // DID replaces the stored one.
                        Prefs.putString("install_channel", ActivationData.getInstance().getChannel());
                        ActivationData.getInstance();
                        ActivationData.getInstance();
                        Prefs.putInt("install_who", Prefs.getInt("who", 0));
                        ActivationData.getInstance().setDidEntity((DidEntity) response.getData());

                        if (config == null) {
                            return;
                        }
                        if (config.extras != null) {
                            c.r0(Publisher.class).flush();
                        }
                    }
                    isInstalling = false;
                }

                @Override
                public void onError(Exception exception, Object headers) {
                    c.logInfo(TAG, "InstallRequest onResponseFailure: msg - " + exception.getMessage());
                    if (config == null) {
                        return;
                    }
                    isInstalling = false;
                }
            }, null).loadOrFetch();
        }
    }

    /**
     * At most one signin is pending at a time, and none is sent after a successful one has cleared
     * signinEnabled.
     */
    public void invokeSignin() {
        synchronized(this) {
            if (isSigningIn) {
                return;
            }

            if (!signinEnabled) {
                return;
            }
            
            isSigningIn = true;
            c.logInfo(TAG, "invokeSignin");
            SigninRequest.create(new BaseCachedRequest.ResponseCallback() {
                @Override
                public void onSuccess(Object result, Object headers, boolean fromCache) {
                    BaseRequestEntity response = (BaseRequestEntity) result;
                    isSigningIn = false;
                    c.logInfo(TAG, "SigninRequest onResponseSuccess");
                    if (response == null || response.getData() == null) {
                        c.logInfo(TAG, "SigninRequest onResponseSuccess: fail");
                    } else {
                        c.logInfo(TAG, "SigninRequest onResponseSuccess: success");
                        signinEnabled = false;
                        // The same response data is cast to both DidEntity and SigninEntity, so
                        // the DID store and the IP country both come from one object.
                        ActivationData.getInstance().setDidEntity((DidEntity) response.getData());
                        ActivationData.getInstance().setIpCountry(((SigninEntity) response.getData()).getIpcountry());
                        if (1 == ((SigninEntity) response.getData()).getReinstall()) {
                            // Example: after five invokeInstall calls installAttempts is 5, so a
                            // reinstall flag of 1 is ignored; with fewer attempts it still needs
                            // canInvokeInstall to pass.
                            if (installAttempts < maxAttempts) {
                                c.logInfo(TAG, "reInstall");
                                synchronized (ActivationManager.this) {
                                    if (canInvokeInstall()) {
                                        invokeInstall();
                                    }
                                }
                            }
                        }
                    }
                }

                @Override
                public void onError(Exception exception, Object headers) {
                    c.logInfo(TAG, "SigninRequest onResponseFailure: msg - " + exception.getMessage());
                    isSigningIn = false;
                    if (config != null) {
                        config.getClass();
                    }
                }
            }, null).loadOrFetch();
        }
    }

    /**
     * Until this runs, hasWaiter stays true and none of the install paths here can pass
     * canInvokeInstall.
     */
    public void onLaunch() {
        tryInstallOnStart();
    }

    /**
     * The 6000 ms task is only scheduled when needInstall(null) holds; a later call replaces the
     * waiter reference, and hasWaiter is not changed here.
     */
    public void waitInvokeInstall() {
        if (!needInstall(null)) {
            return;
        }

        c.logInfo(TAG, "waitInvokeInstall");
        waiter = new DelayedTask(6000L);
        waiter.setListener(new InstallWaiterCallback(this));
        waiter.schedule();
    }

    /**
     * Checks run in order: the install-changed flag wins, then an empty stored channel; otherwise
     * only a non-empty, non-"UNKNOWN" channel that differs from the stored one installs. Example:
     * stored "google-play" with new "fb" returns true, while new "google-play" or null returns
     * false.
     */
    public boolean needInstall(String newChannel) {
        if (ActivationData.getInstance().installChanged) {
            c.logInfo(TAG, "needInstall: firstOpenAfterUpdate - true");
            return true;
        }

        String hasInstalledChannel = ActivationData.getInstance().getInstallChannel();
        if (TextUtils.isEmpty(hasInstalledChannel)) {
            c.logInfo(TAG, "needInstall: hasInstalledChannel - " + hasInstalledChannel);
            return true;
        }

        if (TextUtils.isEmpty(newChannel) || "UNKNOWN".equals(newChannel)) {
            c.logInfo(TAG, "needInstall: newChannel - " + newChannel);
            return false;
        }

        if (hasInstalledChannel.equals(newChannel)) {
            c.logInfo(TAG, "needInstall: hasInstalledChannel - " + hasInstalledChannel + ", newChannel - " + newChannel);
            return false;
        }

        return true;
    }
}
