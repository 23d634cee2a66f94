/*
 * Builds one shared registry that pairs requested types with implementation classes, and hands out
 * one lazily built object per requested type. The registry lives in the static field of the nested
 * class b, so it is created the first time b is used, which is the first call to a(Class). That
 * call looks up the class to build in b_4, creates it by reflection through its no-argument
 * constructor and stores it in instances under the requested key. Calls to a(Class) are serialized
 * on the class lock, so two concurrent first requests for one key do not build two objects.
 */
package io.github.prototypez.appjoint;

import android.app.Application;
import android.view.View;

import androidx.lifecycle.Observer;

import com.galrifen.ad.mediator.impl.MediationManager;
import com.galrifen.ad.mediator.publish.AdLoaderProvider;
import com.galrifen.ad.remote.config.AdInterstitialApplication;
import com.galrifen.act.data.ActivationData;
import com.galrifen.act.logic.ActivationHostProvider;
import com.galrifen.act.logic.ActivationManager;
import com.galrifen.act.publish.PublishListener;
import com.galrifen.audio.player.AudioPlayerApplication;
import com.galrifen.au.player.ispImp.AudioPlayerImpl;
import com.galrifen.au.player.ispImp.PlayerIspImpl;
import com.galrifen.au.player.publish.AudioPlayerHost;
import com.galrifen.au.player.publish.AudioHost;
import com.galrifen.au.player.publish.PlayerActionCallback;
import com.galrifen.au.player.publish.PlayerLayoutController;
import com.galrifen.browser.BrowserHost;
import com.galrifen.bwsr.analyze.BrowserAnalyzer;
import com.galrifen.bwsr.publish.ListenerRegistry;
import com.galrifen.ch.host.InstallConfig;
import com.galrifen.ch.host.KochavaHost;
import com.galrifen.ch.host.WalleHost;
import com.galrifen.ch.logic.InstallInfoServiceImpl;
import com.galrifen.ch.logic.InstallInfoSource;
import com.galrifen.ch.logic.info.InstallInfoTag;
import com.galrifen.ch.publish.InstallListener;
import com.galrifen.ch.publish.PublishTag;
import com.galrifen.ch.reader.ReaderTag;
import com.galrifen.ch.writer.WriterTag;
import com.galrifen.ch2.logic.InstallInfoManager;
import com.galrifen.ch2.logic.KochavaInstallInfo;
import com.galrifen.ch2.logic.KochavaInstallInfoFactory;
import com.galrifen.ch2.reader.Ch2ReaderAdapter;
import com.galrifen.ch2.writer.Ch2WriterAdapter;
import com.galrifen.dl.bt.BtCallProxyImpl;
import com.galrifen.dl.publish.TorrentManager;
import com.galrifen.feature.base.host.HostEnvironment;
import com.galrifen.feature.base.host.HostInfo;
import com.galrifen.feature.base.host.KeyValueStoreFactory;
import com.galrifen.feature.base.host.RequestBuilderFactory;
import com.galrifen.feature.skin.ext.publish.PublishSkin;
import com.galrifen.fb.custom.publish.PublishDataSource;
import com.galrifen.nw.NetworkParamsService;
import com.galrifen.nw.publish.RequestConfig;
import com.galrifen.nw.publish.config.ErrorCallback;
import com.galrifen.pl.base.publish.PublishFlag;
import com.galrifen.pl.base.publish.PlayerIsp;
import com.galrifen.pl.base.publish.LaunchTracer;
import com.galrifen.pl.base.publish.PublishService;
import com.galrifen.pl.ui.PlaybackPublishCallback;
import com.galrifen.pl.ui.VideoPlayerApplication;
import com.galrifen.pl.ui.publish.AsyncDownloadLauncher;
import com.galrifen.pl.ui.publish.DownloadGuard;
import com.galrifen.pl.ui.publish.PublishCallback;
import com.galrifen.pl.ui.publish.PublishCapabilities;
import com.galrifen.pl.ui.publish.PublishOverlay;
import com.galrifen.pl.ui.publish.PublishPanel;
import com.galrifen.pl.ui.publish.PublishProxyHelper;
import com.galrifen.pl.ui.publish.PublishViewController;
import com.galrifen.pl.ui.publish.VideoParseImpl;
import com.galrifen.pl.ui.publish.VideoParsePublisher;
import com.galrifen.player.audiohost.AudioHostImpl;
import com.galrifen.player.audiohost.BrowserLeaveHook;
import com.galrifen.player.audiohost.CoinsCenterImpl;
import com.galrifen.player.audiohost.CopyRightImpl;
import com.galrifen.player.audiohost.DownloadWhilePlayImpl;
import com.galrifen.player.audiohost.FalseFlagImpl;
import com.galrifen.player.audiohost.FeedbackConfig;
import com.galrifen.player.audiohost.GuideSettingsImpl;
import com.galrifen.player.audiohost.PlayerAdImpl;
import com.galrifen.player.audiohost.PlayerSpeedUpImpl;
import com.galrifen.player.audiohost.ProductImpl;
import com.galrifen.player.audiohost.PullUpHintImpl;
import com.galrifen.player.audiohost.QuantumProjectImpl;
import com.galrifen.player.audiohost.SkinConfigImpl;
import com.galrifen.player.audiohost.TaskImpl;
import com.galrifen.player.audiohost.VideoCollectionImp;
import com.galrifen.player.audiohost.VideoHostAppImpl;
import com.galrifen.player.audiohost.VipGuideChecker;
import com.galrifen.player.coins.task.CoinsPageController;
import com.galrifen.player.coins.task.RewardRepository;
import com.galrifen.player.coins.task.TaskController;
import com.galrifen.player.common.AppHostProvider;
import com.galrifen.player.utils.crash.BuglyWrapper;
import com.galrifen.player.utils.crash.CrashAnalytics;
import com.galrifen.player.utils.crash.ErrorLogger;
import com.galrifen.player.utils.crash.FirebaseWrapper;
import com.galrifen.player.utils.crash.LogService;
import com.galrifen.recg.impl.HostConfigProvider;
import com.galrifen.statistics.StatsFactory;
import com.galrifen.statistics.StatsManager;
import com.galrifen.st.publish.Publisher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers the module applications and maps each service interface to its
 * implementation class; instances are created on first request and cached.
 */

public class a {
    /**
     * Holds one new instance of each of the three module Application classes, in the order the
     * constructor adds them.
     */
    public List<Application> a_10 = new ArrayList<>();
    /**
     * Key is the type asked for, value is the class to instantiate for it; each key appears once,
     * but one implementation class can serve several keys.
     */
    public Map<Class, Class> b_4 = new HashMap<>();
    /**
     * Cache of built objects, keyed by the requested type rather than by the implementation class,
     * so an implementation mapped under several keys gets a separate object for each key.
     */
    public Map<Class, Object> instances = new HashMap<>();

    /**
     * Only the three Application objects are created here; b_4 holds classes, so every service
     * object is built later, on request.
     */
    public a() {
        a_10.add(new VideoPlayerApplication());
        a_10.add(new AudioPlayerApplication());
        a_10.add(new AdInterstitialApplication());
        b_4.put(PublishOverlay.class, PlayerSpeedUpImpl.class);
        b_4.put(PublishService.class, PlaybackPublishCallback.class);
        b_4.put(KeyValueStoreFactory.class, HostConfigProvider.class);
        b_4.put(KochavaHost.class, KochavaInstallInfo.class);
        b_4.put(HostEnvironment.class, AppHostProvider.class);
        b_4.put(CrashAnalytics.class, FirebaseWrapper.class);
        b_4.put(CoinsPageController.class, CoinsCenterImpl.class);
        b_4.put(LogService.class, BuglyWrapper.class);
        b_4.put(PublishCapabilities.class, GuideSettingsImpl.class);
        b_4.put(TaskController.class, ProductImpl.class);
        b_4.put(WriterTag.class, Ch2WriterAdapter.class);
        b_4.put(ListenerRegistry.class, BrowserLeaveHook.class);
        // KochavaHost.Factory is a nested type and a different key from KochavaHost, so the two
        // resolve to different classes.
        b_4.put(KochavaHost.Factory.class, KochavaInstallInfoFactory.class);
        b_4.put(AudioPlayerHost.class, AudioPlayerImpl.class);
        b_4.put(RewardRepository.class, TaskImpl.class);
        b_4.put(PublishProxyHelper.class, DownloadWhilePlayImpl.class);
        b_4.put(PublishFlag.class, FalseFlagImpl.class);
        b_4.put(PublishViewController.class, PlayerAdImpl.class);
        b_4.put(VideoParsePublisher.class, VideoParseImpl.class);
        b_4.put(TorrentManager.class, BtCallProxyImpl.class);
        b_4.put(InstallInfoTag.class, InstallInfoServiceImpl.class);
        b_4.put(AdLoaderProvider.class, MediationManager.class);
        b_4.put(LaunchTracer.class, PullUpHintImpl.class);
        b_4.put(PublishDataSource.class, FeedbackConfig.class);
        b_4.put(BrowserHost.class, BrowserAnalyzer.class);
        b_4.put(RequestBuilderFactory.class, StatsFactory.class);
        b_4.put(ReaderTag.class, Ch2ReaderAdapter.class);
        b_4.put(PlayerLayoutController.class, AudioHostImpl.class);
        b_4.put(ErrorCallback.class, ErrorLogger.class);
        // DownloadWhilePlayImpl is also registered under PublishProxyHelper and Observer; each of
        // the three keys builds and caches its own DownloadWhilePlayImpl object.
        b_4.put(View.OnClickListener.class, DownloadWhilePlayImpl.class);
        b_4.put(PublishPanel.class, VideoHostAppImpl.class);
        b_4.put(PublishCallback.class, VideoCollectionImp.class);
        // ActivationManager also backs PublishListener below, so the two keys yield two distinct
        // ActivationManager objects.
        b_4.put(InstallListener.class, ActivationManager.class);
        b_4.put(InstallConfig.class, ActivationHostProvider.class);
        b_4.put(PublishSkin.class, SkinConfigImpl.class);
        b_4.put(PlayerIsp.class, PlayerIspImpl.class);
        b_4.put(PublishTag.class, InstallInfoSource.class);
        // AudioHostImpl also backs PlayerLayoutController, so requests through the two keys return
        // different objects.
        b_4.put(AudioHost.class, AudioHostImpl.class);
        b_4.put(HostInfo.class, ActivationData.class);
        b_4.put(PublishListener.class, ActivationManager.class);
        b_4.put(RequestConfig.class, NetworkParamsService.class);
        b_4.put(DownloadGuard.class, VipGuideChecker.class);
        b_4.put(Publisher.class, StatsManager.class);
        b_4.put(AsyncDownloadLauncher.class, CopyRightImpl.class);
        // Observer is used as a raw class key; the lookup matches on the Class object alone, so a
        // request for Observer.class returns this object whatever type argument the caller has in
        // mind.
        b_4.put(Observer.class, DownloadWhilePlayImpl.class);
        b_4.put(PlayerActionCallback.class, QuantumProjectImpl.class);
        b_4.put(WalleHost.class, InstallInfoManager.class);
        // Written fully qualified because the simple name InstallInfoSource already refers to the
        // imported ch.logic class, which is the value for PublishTag. This key is a different type
        // and maps to InstallInfoServiceImpl, as InstallInfoTag does.
        b_4.put(com.galrifen.ch.publish.InstallInfoSource.class, InstallInfoServiceImpl.class);
    }

    /**
     * Holder for the single registry; its static field is initialized under the JVM's class
     * initialization lock when b is first used.
     */
    public static class b {
        public static a a = new a();
    }

    /**
     * Returns the cached object for clazz and builds it on the first request. For example, the
     * first call with PublishFlag.class builds a FalseFlagImpl and stores it under
     * PublishFlag.class, and every later call returns that same object. A key with no entry in b_4
     * makes get return null, and the call on that null throws inside the try. A constructor that
     * throws or cannot be reached also lands in the catch.
     */
    public synchronized static <T> T a(Class<T> clazz) {
        T t = null;
        if (!b.a.instances.containsKey(clazz)) {
            try {
                // The cast is unchecked, so it relies on each value in b_4 being a type assignable
                // to its key.
                t = (T) b.a.b_4.get(clazz).newInstance();
                // The object is stored only after it has been built, so a failure is never cached;
                // the method returns null and the next request tries again.
                b.a.instances.put(clazz, t);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        } else {
            // A key already present in instances is returned as it is, with no rebuild.
            t = (T) b.a.instances.get(clazz);
        }
        return t;
    }
}
