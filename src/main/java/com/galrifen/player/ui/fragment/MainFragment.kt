/*
 * Hosts the home screen as a four-page RtlViewPager (video, audio, sites and me fragments) with a
 * bottom tab row whose selection follows mCurIndex, plus a floating promotion fed by
 * MainViewModel.liveFloatActive. initView builds everything in a fixed order: it restores the
 * index, builds the adapter, attaches listeners, runs at most one launch action through
 * handleActivityIntentIfNeed, then switches to the saved page. Back presses first close the strong
 * guide overlay, then may put an exit ad layer over the activity's content view, and only then ask
 * the view model to exit. After a launch where no other action ran, onResume reads the clipboard
 * and may offer a ClipboardDialog. EventBus events set flags, and play-state callbacks refresh the
 * playing indicator on the music tab.
 */
package com.galrifen.player.ui.fragment

import android.content.Intent
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.transition.Fade
import androidx.transition.Transition
import androidx.transition.TransitionManager
import androidx.viewpager.widget.ViewPager
import com.didiglobal.booster.instrument.c
import com.veltetor.videoplaymd.R
import com.galrifen.ad.mediator.publish.NativeAdView
import com.galrifen.ad.admob.adapter.banner.AdmobBannerAd
import com.galrifen.audio.player.analytics.AnalyticsHelper
import com.galrifen.au.player.entity.AudioInfoBean
import com.galrifen.au.player.ui.widget.AudioPlayingView
import com.galrifen.base.utils.TextUtil
import com.galrifen.dl.publish.AnalyzeParams
import com.galrifen.dl.publish.QuantumDownloader
import com.galrifen.feature.skin.ext.widget.SkinColorPrimaryImageView
import com.galrifen.pl.base.EventMessage
import com.galrifen.pl.base.utils.PreferenceUtils
import com.galrifen.pl.ui.ui.SVGAnimationView
import com.galrifen.player.HomeTab
import com.galrifen.player.ad.BannerPlacementHelper
import com.galrifen.player.base.BaseVMFragment
import com.galrifen.player.base.VMFactory
import com.galrifen.player.bean.DeepLinkInfo
import com.galrifen.player.bean.FloatActive
import com.galrifen.player.clipboard.ClipboardHelper
import com.galrifen.player.common.DevModeUtils
import com.galrifen.player.common.CrashTipsCoroutine
import com.galrifen.player.helper.SplashConfig
import com.galrifen.player.manager.BillingManager
import com.galrifen.player.music.PlayerStateObserver
import com.galrifen.player.music.StateChangeAdapter
import com.galrifen.player.music.ui.fragment.AudioHomeFragment
import com.galrifen.player.remoteres.RemoteResManager
import com.galrifen.player.room.checkDBMigate
import com.galrifen.player.turntable.fragment.TurntableFragment
import com.galrifen.player.ui.activities.MainActivity
import com.galrifen.player.ui.adapter.ViewPagerFragmentAdapter
import com.galrifen.player.ui.dialog.ClipboardDialog
import com.galrifen.player.ui.dialog.RateGuideDialog
import com.galrifen.player.ui.dialog.launch.ActiveDialog
import com.galrifen.player.ui.dialog.launch.AdTipDialog
import com.galrifen.player.ui.dialog.launch.NewVersionTipDialog
import com.galrifen.player.ui.viewmodel.MainViewModel
import com.galrifen.player.ui.views.ActiveImageView
import com.galrifen.player.ui.views.HomeTabLinearLayout
import com.galrifen.player.ui.widget.HomeFloatActiveGuide
import com.galrifen.player.ui.widget.RtlViewPager
import com.galrifen.player.ui.widget.SkinBannerAdView
import com.galrifen.player.ui.widget.SkinNativeAdView
import com.galrifen.player.utils.DeepLinkHelper
import com.galrifen.player.utils.MediaTypeUtils
import com.galrifen.player.utils.EventTracker
import com.galrifen.player.utils.RefreshNotifier
import com.galrifen.player.utils.StartupTimer
import com.galrifen.player.utils.ext.getSerializableExtraSafe
import com.galrifen.player.utils.ext.navigateSafe
import com.galrifen.recg.Preconditions
import com.galrifen.recg.RemoteConfigManager
import com.galrifen.skin.content.res.SkinResources
import com.galrifen.up.publish.Updater
import java.lang.ref.WeakReference
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Extends BaseVMFragment with MainViewModel and overrides its hooks, such as initView, initEvent,
 * onSkinChanged and onBackPressed; vm() gives the shared view model.
 */
class MainFragment : BaseVMFragment<MainViewModel>() {

    /**
     * Lazy, so requireContext() runs on first access instead of at construction, when no context
     * is attached yet.
     */
    override val vmFactory: ViewModelProvider.Factory by lazy { VMFactory(requireContext()) }
    /**
     * Built in initView. findFragmentByTag dereferences it with !!, so it must be assigned before
     * any page lookup.
     */
    private var mFragmentAdapter: ViewPagerFragmentAdapter? = null

    /**
     * Index of the selected page. It is saved under STATE_INDEX, restored in initView, and then
     * kept in sync by onPageSelected, changePage and showMusicPage.
     */
    @JvmField
    var mCurIndex = 0
    val STATE_INDEX = "state_index"

    /**
     * Each page field holds either the fragment the FragmentManager restored under its pager tag
     * or a new instance, so the adapter never gets a second copy after recreation.
     */
    var mVideoHomeFragment: VideoHomeFragment?  = null
    var mAudioHomeFragment: AudioHomeFragment?  = null
    var mSitesFragment: SitesFragment? = null
    var mMeFragment: MeFragment? = null

    /**
     * Set to true only when handleActivityIntentIfNeed handled nothing. It gates the delayed
     * clipboard check in onResume and the strong guide in canShowFloatStrongGuide.
     */
    private var isClearOpenApp = false
    /**
     * Lets initActiveDialog run its check only once per fragment instance.
     */
    private var isFristActive = true
    /**
     * Dismissed and cleared in onDestroy. The dialog created for locally recognised links also
     * clears it from its dismiss listener.
     */
    var clipboardDialog: ClipboardDialog? = null

    /**
     * Full-screen strong guide overlay added to uy. Non-null means it is on screen, so
     * onBackPressed removes it before doing anything else.
     */
    @JvmField
    var floatActiveGuide: HomeFloatActiveGuide? = null
    /**
     * Non-null while the launch promotion dialog exists. Its dismiss listener resets it, and
     * onStop dismisses it.
     */
    var activeDialog: ActiveDialog? = null

    /**
     * Remembers a show request made while the promotion could not be shown. The next
     * showFloatActive call on page 0 then shows it, even with show set to false.
     */
    private var pendingShow = false

    /**
     * Asks the base class to inflate the layout asynchronously on API 21 and above.
     */
    override val asyncInflateLayout: Boolean get() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
    }

    override fun getLayoutId(): Int {
        return R.layout.et
    }

    override fun userEventBus(): Boolean {
        return true
    }

    /**
     * Stores the page index so that a recreated fragment reopens on the same tab.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(STATE_INDEX, mCurIndex)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StartupTimer.logMark("MainFragment onCreate")
        // Resets the companion flag, which every instance shares, each time a new MainFragment is
        // created.
        sHasCallGoMainPage = false
    }

    override fun onTitleRightViewClick(v: View, pos: Int) {

    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // When the fragment becomes visible again while the sites page is current, this hides the
        // activity's audio controller, with both arguments false.
        if (!hidden && mCurIndex == HomeTab.sitesIndex) {
            if (null != activity) {
                val homeActivity = activity as MainActivity
                homeActivity.setAudioControllerVisiable(
                    false, false
                )
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(message: String) {
        // Each string event sets one flag. The EventMessage handler below reads these flags and
        // resets them.
        if ("player_ui_destroy_for_error" == message) {
            isDestoryForError = true
        } else if ("play_for_browser" == message) {
            isPlayForBrowser = true
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(message: EventMessage) {
        // For player_ui_destroy: a true first argument leaves both flags alone. Otherwise a set
        // error flag is consumed and the handler returns; if the error flag is not set, the
        // browser flag is reset. Example: with both flags set, this event clears only the error
        // flag, and the next one clears the browser flag.
        if (message.eventName == "player_ui_destroy") {
            if (message.firstArg == true) {
                return
            }
            if (isDestoryForError) {
                isDestoryForError = false
                return
            }
            if (isPlayForBrowser) {
                isPlayForBrowser = false
            }
        }
    }

    override fun initEvent() {
        super.initEvent()
        // Binds the four bottom tabs to pages 0 to 3 in order. The third tab is looked up with
        // safe calls, while the others use !!.
        getView()!!.findViewById<HomeTabLinearLayout>(R.id.ub).setOnClickListener { changePage(0) }
        getView()!!.findViewById<HomeTabLinearLayout>(R.id.tk).setOnClickListener { changePage(1) }
        getView()?.findViewById<HomeTabLinearLayout>(R.id.uj)?.setOnClickListener { changePage(2) }
        getView()!!.findViewById<HomeTabLinearLayout>(R.id.ti).setOnClickListener { changePage(3) }
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> findFragmentByTag(position: Int): T? {
        val viewPager = getView()!!.findViewById<RtlViewPager>(R.id.adm)
        // FragmentPagerAdapter tags its pages as "android:switcher:<pagerId>:<itemId>"
        return childFragmentManager.findFragmentByTag(
            "android:switcher:${viewPager.id}:${mFragmentAdapter!!.getItemId(position)}"
        ) as T?
    }

    /**
     * The order of these steps matters: findFragmentByTag needs mFragmentAdapter, changePage needs
     * the adapter on the pager, and the tab state needs the restored index.
     */
    override fun initView(savedInstanceState: Bundle?) {
        StartupTimer.logMark("MainFragment initView start")
        vm().statStatus()
        // The database migration check runs in lifecycleScope, so it is cancelled if the fragment
        // is destroyed first.
        lifecycleScope.launch { checkDBMigate() }

        savedInstanceState?.let {
            // Replaces the default 0 with the index saved in onSaveInstanceState. The second
            // argument keeps the current value when the key is missing.
            mCurIndex = it.getInt(STATE_INDEX, mCurIndex)
        }

        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT caps off-screen pages at STARTED, so only the
        // visible page is resumed.
        mFragmentAdapter = ViewPagerFragmentAdapter(childFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)
        // Looks for the page the FragmentManager restored after recreation. The tag depends on the
        // adapter's item id, which is why the adapter is created first.
        mVideoHomeFragment = findFragmentByTag<VideoHomeFragment>(0)
        if (mVideoHomeFragment == null) {
            val bundle = Bundle()
            mVideoHomeFragment = VideoHomeFragment().apply {
                arguments = bundle
            }
        }
        mFragmentAdapter!!.addFragment(
            mVideoHomeFragment!!, getString(
                R.string.l1
            )
        )
        // Scroll state from the video page drives floatActiveAnimator: true shrinks the s6 frame
        // and false grows it back.
        mVideoHomeFragment!!.onScrollStateChange = {
            floatActiveAnimator(it)
        }

        mAudioHomeFragment = findFragmentByTag<AudioHomeFragment>(1)
        if (mAudioHomeFragment == null) {
            val bundle = Bundle()
            mAudioHomeFragment = AudioHomeFragment().apply {
                arguments = bundle
            }
        }
        mFragmentAdapter!!.addFragment(
            mAudioHomeFragment!!, getString(
                R.string.kz
            )
        )

        // Fixes the sites and me pages at positions 2 and 3, matching the order in which fragments
        // are added here. changePage and updateBottomTabState compare against these values.
        HomeTab.sitesIndex = 2
        HomeTab.meIndex = 3

        getView()?.findViewById<LinearLayout>(R.id.uj)?.visibility = View.VISIBLE
        (findFragmentByTag<Fragment?>(2) as? SitesFragment)?.let {
            mSitesFragment = it
        }
        if (mSitesFragment == null) {
            mSitesFragment = SitesFragment()
        }
        mFragmentAdapter!!.addFragment(mSitesFragment!!, getString(R.string.l2))

        findFragmentByTag<Fragment?>(3)?.let { fragment ->
            fragment.takeIf { it is MeFragment }?.let {
                mMeFragment = it as MeFragment
            }
        }
        if (mMeFragment == null) {
            mMeFragment = MeFragment()
        }
        mFragmentAdapter!!.addFragment(mMeFragment!!, getString(R.string.ky))

        // The offscreen limit equals the page count, four here, so every page stays attached and
        // none is rebuilt when switching tabs.
        getView()!!.findViewById<RtlViewPager>(R.id.adm).offscreenPageLimit = mFragmentAdapter!!.mFragments.size
        getView()!!.findViewById<RtlViewPager>(R.id.adm).adapter = mFragmentAdapter
        // Both swipes and setCurrentItem land here, which keeps mCurIndex and the tab highlight
        // aligned.
        getView()!!.findViewById<RtlViewPager>(R.id.adm).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(i: Int) {
                mCurIndex = i
                updateBottomTabState()
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }
        })

        initTitleBar()

        // On a first start the audio controller is hidden. After recreation its state is left to
        // updateBottomTabState.
        if (savedInstanceState == null) {
            (activity as MainActivity).setAudioControllerVisiable(false)
        }
        // Launch actions run before changePage, so a deep link or dialog is started while the
        // saved page is being restored.
        handleActivityIntentIfNeed(requireActivity().intent)
        changePage(mCurIndex)
        updateBottomTabState()
        recordEnterHome()

        onSkinChanged()

        getView()!!.findViewById<AudioPlayingView>(R.id.c0).pointerVerticalPadding =
            com.didiglobal.booster.instrument.sharedpreferences.io.b.dpToPx(requireContext(), 1.5f).toFloat()

        // Every play-state callback ignores its arguments and only refreshes the music tab
        // indicator.
        val onReceive: (AudioInfoBean, Int) -> Unit = { _, _ ->
            refreshAudioPlayingState()
        }
        // The receiver holds the fragment only weakly. owner is read at once while this strong
        // reference exists, so it is non-null and the observer is bound to this fragment's
        // lifecycle.
        val reference = WeakReference<LifecycleOwner>(this)
        val receiver = PlayerStateObserver(reference, onReceive)
        val owner = reference.get()
        if (owner != null) {
            com.google.android.material.internal.c.observePlayState(owner, StateChangeAdapter(receiver))
        }

        activity?.let { activity ->
            if (DevModeUtils.isDevMode()) {
                GlobalScope.launch(Dispatchers.IO) {
                    CrashTipsCoroutine(activity, false).invokeSuspend()
                }
                c.logInfo(
                    "DebugCrashCatchHandler",
                    "DebugCrashCatchHandler showTips"
                )
            }
        }

        // Each remote resource is downloaded only if it is missing. The turntable one is awaited
        // by toTurntablePage, and its finish callbacks are removed in onDestroy.
        downloadTurntableResource()

        if (!RemoteResManager.checkResourceExist("download_guide")) {
            RemoteResManager.downloadResource("download_guide")
        }

        StartupTimer.logMark("MainFragment initView end")

        vm().liveFloatActive.observe(viewLifecycleOwner, Observer { floatActive ->
            if (floatActive == null) {
                getView()!!.findViewById<FrameLayout>(R.id.s6).visibility = View.GONE
                return@Observer
            }
            getView()!!.findViewById<ActiveImageView>(R.id.nb).loadImage(floatActive.image ?: "") {
                showFloatActive(true)
            }
            getView()!!.findViewById<ActiveImageView>(R.id.nb).autoFilterLightColor = false
            getView()!!.findViewById<ImageView>(R.id.p0).setOnClickListener {
                // When strongGuide is 1, both the close button and the image open the strong
                // guide. Otherwise close hides the s6 frame, and the image follows the deep link.
                if (floatActive.strongGuide == 1) {
                    startFloatActiveStrongGuide()
                } else {
                    getView()!!.findViewById<FrameLayout>(R.id.s6).visibility = View.GONE
                    Companion.report("click", floatActive, "item_type", "close_icon")
                }
            }
            getView()!!.findViewById<ActiveImageView>(R.id.nb).setOnClickListener {
                if (floatActive.strongGuide == 1) {
                    startFloatActiveStrongGuide()
                } else {
                    // When parseDeepLink returns null nothing is opened, but the click is still
                    // passed to the view model and reported.
                    val deepLinkInfo = DeepLinkHelper.parseDeepLink(Uri.parse(floatActive.deeplink), "home_float_active")
                    if (deepLinkInfo != null) {
                        handleDeepLink(deepLinkInfo)
                    }
                    vm().onActiveClick()
                    Companion.report("click", floatActive)
                }
            }
        })

        // loadFloatActive runs now and again through the listener: invoke() below schedules a
        // second load for when the fragment is resumed, and each RefreshNotifier notification
        // schedules another.
        vm().loadFloatActive()
        val listener: () -> Unit = {
            lifecycleScope.launchWhenResumed {
                vm().loadFloatActive()
            }
            Unit
        }
        RefreshNotifier.listeners.add(listener)
        listener.invoke()
    }

    override fun needHandleBackPressed(): Boolean {
        return true
    }

    /**
     * Removes the exit ad from the activity's content view if it is there. onStop calls it, so the
     * layer is gone once the fragment stops.
     */
    private fun closeExitAd() {
        if (adLayout != null) {
            val window = requireActivity().window
            val leftMenuLayout = window.decorView as ViewGroup
            val decorView = leftMenuLayout.findViewById<ViewGroup>(android.R.id.content)
            decorView.removeView(adLayout)
            adLayout = null
        }
    }

    /**
     * Exit ad layer added to the activity's content view. Non-null means it is showing, and the
     * close, background, bind and ad-action paths all reset it to null.
     */
    @JvmField
    var adLayout: View? = null
    /**
     * Returns true when the back press was used by the ad. A back press while the layer is up
     * calls vm().exit(false). Otherwise, for a user without VIP access who has a
     * 'default_native_banner' ad (requested with reload = false), it shows the layer. Example: a
     * VIP user gets false, so onBackPressed calls vm().exit(true).
     */
    private fun checkShowExitAd(): Boolean {
        if (adLayout != null) {
            vm().exit(false)
            return true
        }
        val param = BannerPlacementHelper.getFirstAvailableAd(
            "default_native_banner", reload = false
        )
        val showAd = !BillingManager.hasVipAccess() && param != null
        if (showAd) {
            val window = requireActivity().window
            val leftMenuLayout = window.decorView as ViewGroup
            val decorView = leftMenuLayout.findViewById<ViewGroup>(android.R.id.content)

            // Admob banners use layout ld with a SkinBannerAdView. Every other ad type uses layout
            // ab with a SkinNativeAdView.
            if (param!!.adObject is AdmobBannerAd) {
                // Inflated with uy as the parent for layout params but not attached to it. It is
                // added to the content view instead, so it covers the whole activity.
                adLayout = layoutInflater.inflate(
                    R.layout.ld,
                    getView()!!.findViewById<FrameLayout>(R.id.uy),
                    false
                )
                // Swallow clicks so they don't reach the dismissing background
                adLayout?.findViewById<View>(R.id.g8)?.setOnClickListener { }
                decorView.addView(adLayout)
                // The callback passed to bindAd removes the layer and clears adLayout.
                adLayout?.findViewById<SkinBannerAdView>(R.id.auo)?.bindAd(param, BannerPlacementHelper.rectangleWidthRatio) {
                    decorView.removeView(adLayout)
                    adLayout = null
                }
                // In both layouts the du view calls vm().exit(false), the same call a second back
                // press makes, and logs click_exit. do_rr0 only removes the layer.
                adLayout?.findViewById<View>(R.id.du)?.let {
                    com.didiglobal.booster.instrument.sharedpreferences.io.b.setOnSafeClickListener(it, 0, { _: View ->
                        vm().exit(false)
                        EventTracker.getInstance().logEventPairs("native_ad", "act", "click_exit", "from", "exit_dialog")
                    }, 1)
                }
                adLayout?.findViewById<View>(R.id.do_rr0)?.let {
                    com.didiglobal.booster.instrument.sharedpreferences.io.b.setOnSafeClickListener(it, 0, { _: View ->
                        decorView.removeView(adLayout)
                        adLayout = null
                    }, 1)
                }
            } else {
                adLayout = layoutInflater.inflate(
                    R.layout.ab,
                    getView()!!.findViewById<FrameLayout>(R.id.uy),
                    false
                )
                decorView.addView(adLayout)
                val nativeView = adLayout?.findViewById<SkinNativeAdView?>(R.id.wp)
                if (nativeView != null) {
                    // Swallow clicks so they don't reach the dismissing background
                    nativeView.setOnClickListener { }
                    nativeView.from = "exit_dialog"
                    nativeView.setupAd(param)
                    // Any ad action removes the layer, whatever flag is passed.
                    nativeView.setOnAdActionListener(object : NativeAdView.NativeAdActionListener {
                        override fun onAction(action: Boolean) {
                            decorView.removeView(adLayout)
                            adLayout = null
                        }
                    })
                    val exitButton = nativeView.findViewById<View>(R.id.du)
                    com.didiglobal.booster.instrument.sharedpreferences.io.b.setOnSafeClickListener(exitButton, 0, { _: View ->
                        vm().exit(false)
                        EventTracker.getInstance().logEventPairs("native_ad", "act", "click_exit", "from", "exit_dialog")
                    }, 1)
                }
            }
            // A tap on the layer outside its inner views removes it.
            adLayout?.setOnClickListener {
                decorView.removeView(adLayout)
                adLayout = null
            }
            return true
        }
        return false
    }

    override fun onBackPressed() {
        // Order matters here: an open strong guide is closed first, then the exit ad is tried, and
        // vm().exit(true) runs only if neither uses the press.
        if (null != floatActiveGuide) {
            getView()!!.findViewById<FrameLayout>(R.id.uy).removeView(floatActiveGuide)
            floatActiveGuide = null
            return
        }

        if (!checkShowExitAd()) {
            vm().exit(true)
        }
    }

    private fun initTitleBar() {
    }

    private fun checkUpdate(): Boolean {
        // Returns false without checking once the activity's state is saved. Otherwise it returns
        // Updater.checkUpdate's result, so handleActivityIntentIfNeed counts a true result as
        // handled.
        return if (!requireActivity().supportFragmentManager.isStateSaved) {
            Updater.checkUpdate(requireActivity())
        } else false
    }

    private fun recordEnterHome() {
        // Increments the stored count, for example from 4 to 5. A missing value counts as 0, so
        // the first entry stores 1.
        PreferenceUtils.putInt("enter_app_count", PreferenceUtils.getInt("enter_app_count", 0) + 1)
    }

    private fun showAdTipIfNeed(): Boolean {
        // Shows the dialog only when the view model says so, and returns that decision so the
        // caller stops after this action.
        val shouldShowAdTip = vm().shouldShowAdTip()
        if (shouldShowAdTip) {
            com.didiglobal.booster.instrument.sharedpreferences.io.b.showDialog(AdTipDialog(), requireContext(), null, 2)
        }
        return shouldShowAdTip
    }

    private fun showNewVersionTipIfNeed(): Boolean {
        val shouldShowNewVersionTip = vm().shouldShowNewVersionTip()
        if (shouldShowNewVersionTip) {
            com.didiglobal.booster.instrument.sharedpreferences.io.b.showDialog(NewVersionTipDialog(), requireContext(), null, 2)
        }
        return shouldShowNewVersionTip
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the turntable finish callbacks and dismisses any clipboard dialog, so neither
        // outlives the fragment.
        RemoteResManager.removeFinishCallbacks("turntable")
        clipboardDialog?.dismiss()
        clipboardDialog = null
        GlobalScope.launch {
        }
    }

    override fun onResume() {
        super.onResume()
        // After a launch where nothing else was handled, the clipboard is read 200 ms later if the
        // fragment is still visible. The updater gets the current activity on every resume.
        if (isClearOpenApp) {
            requireActivity().window.decorView.postDelayed({
                if (isVisible) checkClipText()
            }, 200L)
        }

        Updater.updater.setActivity(requireActivity())
    }

    /**
     * Reads plain text from the primary clip and skips text seen before or ending in m3u8.
     * Otherwise it stores the text, then shows a ClipboardDialog at once for locally recognised
     * types, or after an analyze call for other http(s) links.
     */
    fun checkClipText() {
        val context = requireContext()
        // Creates the shared ClipboardHelper under a class lock with the application context, so
        // it does not keep this activity.
        val clipboardHelper = synchronized(ClipboardHelper::class.java) {
            if (ClipboardHelper.instance == null) {
                ClipboardHelper.instance = ClipboardHelper(context.applicationContext)
            }
            ClipboardHelper.instance
        }
        val clipboardManager = clipboardHelper.clipboardManager
        val clipText: String? = if (clipboardManager != null) {
            // Both clipboard reads catch exceptions and treat them as no text, so a failure just
            // ends the check.
            val hasPrimaryClip = try {
                clipboardManager.hasPrimaryClip()
            } catch (e: Exception) {
                c.logInfo("Clipboard", "error:$e")
                false
            }
            if (hasPrimaryClip) {
                try {
                    val primaryClip = clipboardManager.primaryClip
                    val primaryClipDescription = clipboardManager.primaryClipDescription
                    if (primaryClip != null && primaryClipDescription != null
                        && primaryClipDescription.hasMimeType("text/plain")
                    ) {
                        // Only the first item of the clip is read.
                        primaryClip.getItemAt(0)?.text?.toString()
                    } else null
                } catch (e: Exception) {
                    c.logInfo(ClipboardHelper.TAG, "updateForPath dateAdd Exception=$e")
                    null
                }
            } else null
        } else null
        if (TextUtil.isEmpty(clipText)) return

        // The last offered text is kept in preferences, so the same text is not offered again,
        // even after a restart. Example: copying the same URL twice prompts once.
        mClipText = PreferenceUtils.getString("clip_text", "") ?: ""
        if (mClipText == clipText || clipText!!.endsWith("m3u8")) return
        mClipText = clipText
        if (TextUtil.isEmpty(clipText)) return
        // Saved before the text is classified, so text that leads to no dialog is not checked
        // again either.
        PreferenceUtils.putString("clip_text", clipText)
        val ret = mClipText.startsWith("https://") || mClipText.startsWith("http://")

        val linkType = MediaTypeUtils.getMediaType(clipText, null)
        // The cases: a URL with type 0 or 1 shows the dialog at once, and type 3 shows it even
        // without a scheme. Any other http(s) URL goes to the analyzer, and other text is dropped.
        // The third argument is true only for type 0.
        if ((ret && (linkType == 0 || linkType == 1)) || linkType == 3) {
            val dialog = ClipboardDialog(requireActivity(), clipText, linkType == 0)
            dialog.setOnDismissListener {
                clipboardDialog = null
            }
            dialog.show()
            clipboardDialog = dialog
        } else if (ret) {
            val beforeTime = System.currentTimeMillis()
            // The result shows a dialog only for httpCode 10000 with file type 1001 or 1002, while
            // the fragment is visible and within 5000 ms of the request. Example: a reply after
            // 3200 ms shows it, and one after 6000 ms is dropped. This dialog sets no dismiss
            // listener.
            QuantumDownloader.instance.analyze(AnalyzeParams(mClipText)) {
                val type = com.didiglobal.booster.instrument.sharedpreferences.io.b.getFileType(it.code)
                if (it.httpCode == 10000) {
                    if ((type == 1001 || type == 1002) && isVisible && (System.currentTimeMillis() - beforeTime < 5000)) {
                        val dialog = ClipboardDialog(requireActivity(), clipText, type == 1001)
                        dialog.show()
                        clipboardDialog = dialog
                    }
                }
            }
        }
    }

    private fun handleDeepLinkIfNeed(intent: Intent): Boolean {
        // Removing the extra after handling it means a later call with the same intent does not
        // open the link again.
        val deepLinkInfo = intent.getSerializableExtraSafe("deeplink_info") as DeepLinkInfo?
        if (deepLinkInfo != null) {
            handleDeepLink(deepLinkInfo)
            intent.removeExtra("deeplink_info")
            return true
        }
        return false
    }

    fun handleDeepLink(deepLinkInfo: DeepLinkInfo) {
        DeepLinkHelper.handleDeepLink(requireActivity(), deepLinkInfo, null)
    }

    fun handleActivityIntentIfNeed(intent: Intent) {
        // Runs at most one launch action, in the order deep link, ad tip, new version tip, update
        // check, because || stops at the first one that returns true. Only when all are false does
        // it try the promotion dialog; if that is not shown either, it waits for a video_home
        // value and calls the rate guide.
        val handled = handleDeepLinkIfNeed(intent) || showAdTipIfNeed() || showNewVersionTipIfNeed() || checkUpdate()
        if (!handled) {
            if (!initActiveDialog()) {
                // The observer removes itself on its first value, so the sites guide is tried only
                // once. After 500 ms it runs only if the fragment is visible and page 0 is
                // current.
                com.google.android.material.internal.c.get("video_home", String::class.java).observe(this@MainFragment, object : Observer<String> {
                    override fun onChanged(p0: String) {
                        com.google.android.material.internal.c.get("video_home", String::class.java).removeObserver(this)
                        lifecycleScope.launchWhenResumed {
                            delay(500)
                            if (!isVisible || getView()?.findViewById<RtlViewPager>(R.id.adm)?.currentItem != 0) return@launchWhenResumed
                            mVideoHomeFragment?.showSitesGuideIfNeed()
                        }
                    }
                })
                // Called right after the observer is registered, not from inside it.
                RateGuideDialog.show(requireContext(), "rate_home")
            }
        }

        // Set again on every call. For example, a later intent with a deep link sets it false,
        // which stops clipboard checks and strong guides.
        isClearOpenApp = !handled
    }

    /**
     * Set by the string event handler and consumed by the player_ui_destroy handler.
     */
    var isDestoryForError = false

    var isPlayForBrowser = false

    private var mClipText: String = ""

    override fun onStop() {
        super.onStop()
        // Closes the promotion dialog and the exit ad whenever the fragment stops.
        activeDialog?.dismiss()
        closeExitAd()
    }

    /**
     * Moves the pager without animation and logs a page view. onPageSelected then updates the tabs
     * if the page changed. Example: index 2 logs home_tab_sites and no subscription impression,
     * while 3 logs a page view and the me_sub_banner impression.
     */
    fun changePage(index: Int) {
        mCurIndex = index
        getView()?.findViewById<RtlViewPager>(R.id.adm)?.setCurrentItem(mCurIndex, false)

        AnalyticsHelper.getInstance().recordEvent("page_view", "page", when (index) {
            0 -> "home_tab_video"
            HomeTab.musicIndex -> "home_tab_music"
            HomeTab.sitesIndex -> "home_tab_sites"
            HomeTab.meIndex -> "home_tab_me"
            else -> ""
        })

        when (index) {
            0, HomeTab.musicIndex -> {
                EventTracker.getInstance().logEventPairs("app_subscription_action", "act", "sub_icon_imp", "from", "home_sub_icon")
            }
            HomeTab.meIndex -> {
                EventTracker.getInstance().logEventPairs("app_subscription_action", "act", "sub_icon_imp", "from", "me_sub_banner")
            }
        }
    }

    fun getCurrentItem(): Int {
        // Reads the pager itself and falls back to 0 when the view is gone.
        // refreshAudioPlayingState uses this instead of mCurIndex.
        return getView()?.findViewById<RtlViewPager>(R.id.adm)?.currentItem ?: 0
    }

    fun updateBottomTabState() {
        c.logDebug(TAG, "tab switch to $mCurIndex")

        // Reports a page view on the music page, and shows the audio controller there only while
        // the navigation destination is md. Every other page hides the controller.
        if (mCurIndex == HomeTab.musicIndex) {
            mAudioHomeFragment?.reportPageView()
            if (findNavController().currentDestination?.id == R.id.md) {
                (activity as MainActivity).setAudioControllerVisiable(true)
            }
        } else (activity as MainActivity).setAudioControllerVisiable(false)

        val parent = getView()!!.findViewById<LinearLayout>(R.id.sr)
        // Each child of sr is one tab. The music, sites and me tabs select their own icon views
        // pu, r_ and ak3, other tabs select their first child, and every tab selects its second
        // child. Example: with mCurIndex 3, ak3 and child 1 of tab 3 are selected and the others
        // are cleared.
        for (k in 0 until parent.childCount) {
            val child = getView()!!.findViewById<LinearLayout>(R.id.sr).getChildAt(k) ?: throw NullPointerException("null cannot be cast to non-null type android.view.ViewGroup")
            val viewGroup = child as ViewGroup
            if (k == HomeTab.musicIndex) {
                getView()!!.findViewById<SkinColorPrimaryImageView>(R.id.pu).isSelected = k == mCurIndex
            } else if (k == HomeTab.sitesIndex) {
                getView()!!.findViewById<SkinColorPrimaryImageView>(R.id.r_).isSelected = k == mCurIndex
            } else if (k == HomeTab.meIndex) {
                getView()!!.findViewById<SkinColorPrimaryImageView>(R.id.ak3).isSelected = k == mCurIndex
            } else {
                viewGroup.getChildAt(0).isSelected = k == mCurIndex
            }
            viewGroup.getChildAt(1).isSelected = k == mCurIndex
        }
        refreshAudioPlayingState()
        // Passing false shows the promotion only if a request is pending, so returning to page 0
        // completes a deferred show.
        showFloatActive(false)
    }

    /**
     * Switches the music tab between icon pu and the animated AudioPlayingView. The animation
     * shows only when play state is 2 and another page is current; in every other case the icon
     * comes back. Example: state 2 on page 0 shows the animation, and moving to the music page
     * hides it.
     */
    fun refreshAudioPlayingState() {
        val layout = getView()!!.findViewById<FrameLayout>(R.id.kr)
        val transition: Transition = Fade()
        transition.duration = 300L
        // beginDelayedTransition must come before the visibility changes, so that the fade
        // animates them.
        TransitionManager.beginDelayedTransition(layout, transition)
        val playState = com.google.android.material.internal.c.getAudioClientManager().getPlayState()
        if (playState == 2) {
            if (getCurrentItem() != HomeTab.musicIndex) {
                getView()!!.findViewById<AudioPlayingView>(R.id.c0).visibility = View.VISIBLE
                getView()!!.findViewById<AudioPlayingView>(R.id.c0).start2()
                getView()!!.findViewById<SkinColorPrimaryImageView>(R.id.pu).visibility = View.GONE
                return
            }
        }
        getView()!!.findViewById<AudioPlayingView>(R.id.c0).visibility = View.GONE
        getView()!!.findViewById<AudioPlayingView>(R.id.c0).stop()
        getView()!!.findViewById<SkinColorPrimaryImageView>(R.id.pu).visibility = View.VISIBLE
    }

    override fun onSkinChanged() {
        // Tab Management
        getView()?.findViewById<TextView>(R.id.aby)?.apply {
            setTextColor(
                ColorStateList(
                    arrayOf(
                        intArrayOf(android.R.attr.state_selected),
                        intArrayOf(),
                    ), intArrayOf(
                        SkinResources.getColor(requireContext(), R.color.colorPrimary),
                        SkinResources.getColor(requireContext(), R.color.textColorPrimaryDark),
                    )
                )
            )
        }
        getView()?.findViewById<TextView>(R.id.a_s)?.apply {
            setTextColor(
                ColorStateList(
                    arrayOf(
                        intArrayOf(android.R.attr.state_selected),
                        intArrayOf(),
                    ), intArrayOf(
                        SkinResources.getColor(requireContext(), R.color.colorPrimary),
                        SkinResources.getColor(requireContext(), R.color.textColorPrimaryDark),
                    )
                )
            )
        }
        getView()?.findViewById<TextView>(R.id.ac8)?.apply {
            setTextColor(
                ColorStateList(
                    arrayOf(
                        intArrayOf(android.R.attr.state_selected),
                        intArrayOf(),
                    ), intArrayOf(
                        SkinResources.getColor(requireContext(), R.color.colorPrimary),
                        SkinResources.getColor(requireContext(), R.color.textColorPrimaryDark),
                    )
                )
            )
        }
        getView()?.findViewById<TextView>(R.id.a_j)?.apply {
            setTextColor(
                ColorStateList(
                    arrayOf(
                        intArrayOf(android.R.attr.state_selected),
                        intArrayOf(),
                    ), intArrayOf(
                        SkinResources.getColor(requireContext(), R.color.colorPrimary),
                        SkinResources.getColor(requireContext(), R.color.textColorPrimaryDark),
                    )
                )
            )
        }
    }

    private fun downloadTurntableResource() {
        // Downloads the turntable resource only if it is not already stored.
        if (!RemoteResManager.checkResourceExist("turntable")) {
            RemoteResManager.downloadResource("turntable")
        }
    }

    private fun toTurntablePage(autoShow: String) {
        // Navigates only when ensureResourceReady reports true. The event's from value is the
        // current page index when autoShow is icon (page 0 gives 0), and otherwise autoShow
        // itself.
        RemoteResManager.ensureResourceReady(requireActivity(), requireContext().resources.getString(R.string.hp), "turntable") {
            if (it) {
                findNavController().navigateSafe(
                    R.id.action_turntable,
                    TurntableFragment.createArgs(autoShow)
                )
                PreferenceUtils.putBoolean("already_enter_wheel", true)
                EventTracker.getInstance().logEventPairs(
                    "lucky_spin_action",
                    "act",
                    "float_icon_click",
                    "from",
                    if (autoShow == "icon") mCurIndex.toString() else autoShow,
                )
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the whole shared RefreshNotifier list, not only the listener added in initView.
        RefreshNotifier.listeners.clear()
    }

    private fun canShowFloatStrongGuide(): Boolean {
        // The strong guide is allowed only after a launch where nothing else was handled, and not
        // while the promotion dialog or the video page's site guide is showing.
        return if (isClearOpenApp) {
            activeDialog?.isShowing != true
                    && mVideoHomeFragment?.isShowingSiteGuide != true
        } else false
    }

    private fun startFloatActiveWeekGuide() {
        // Plays the na animation once and hides it when it finishes. Meanwhile floatActiveAnimator
        // sees isAnimating and leaves the s6 frame unscaled.
        getView()!!.findViewById<SVGAnimationView>(R.id.na).visibility = View.VISIBLE
        getView()!!.findViewById<SVGAnimationView>(R.id.na).loadAnimation("float_active_guide.svga", onFinished = {
            getView()?.findViewById<SVGAnimationView>(R.id.na)?.visibility = View.GONE
        })
    }

    /**
     * Returns true after adding the overlay to uy. This needs canShowFloatStrongGuide, a visible
     * s6 frame and a promotion with strongGuide 1. A true callback opens the deep link and removes
     * the overlay when the link parses, and a false one only removes the overlay.
     */
    private fun startFloatActiveStrongGuide(): Boolean {
        if (!canShowFloatStrongGuide()) return false

        val layoutWheel = getView()?.findViewById<FrameLayout>(R.id.s6)
        if (layoutWheel != null && layoutWheel.visibility == View.VISIBLE) {
            val floatActive = vm().liveFloatActive.value ?: return false
            if (floatActive.strongGuide != 1) return false

            floatActiveGuide = HomeFloatActiveGuide(requireContext(), null, 0)
            val lp = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            getView()!!.findViewById<FrameLayout>(R.id.uy).addView(floatActiveGuide, lp)
            floatActiveGuide?.apply {
                val url: String = floatActive.image ?: ""
                val descText = floatActive.strongGuideDesc ?: ""
                callback = {
                    if (it) {
                        val deepLinkInfo = DeepLinkHelper.parseDeepLink(Uri.parse(floatActive.deeplink), "home_float_active_mask")
                        if (deepLinkInfo != null) {
                            handleDeepLink(deepLinkInfo)
                            vm().onActiveClick()
                            Companion.report("click", floatActive, "item_type", "strong_guide")
                            getView()!!.findViewById<FrameLayout>(R.id.uy).removeView(floatActiveGuide)
                            floatActiveGuide = null
                        }
                    } else {
                        getView()!!.findViewById<FrameLayout>(R.id.uy).removeView(floatActiveGuide)
                        floatActiveGuide = null
                    }
                }
                findViewById<ActiveImageView>(R.id.dw).loadImage(url) {}
                findViewById<SVGAnimationView>(R.id.na).loadAnimation("float_active_guide.svga")
                findViewById<TextView>(R.id.a64).text = descText
            }
            // The view model is told the guide was shown, and an imp_strong_guide event is sent.
            vm().onShownStrongGuide()
            Companion.report("imp_strong_guide", floatActive)
            return true
        }
        return false
    }

    private fun initActiveDialog(): Boolean {
        // Shows ActiveDialog once per instance, only if app_ui/home_dialog_active has is_open, the
        // current time falls between start_date and deadline_date inclusive, and today's count is
        // below today_max_show. Example: a count of 1 with a max of 2 shows it, but a missing max
        // defaults to 0, so the dialog never shows.
        if (!isFristActive) return false
        isFristActive = false

        val remoteConfig = RemoteConfigManager
        Preconditions.check(RemoteConfigManager.initParams, "please call init method first")
        val show = if (remoteConfig.getFunctionConfig("app_ui", "home_dialog_active").getBoolean("is_open", false)) {
            Preconditions.check(RemoteConfigManager.initParams, "please call init method first")
            val startTime = SplashConfig.parseDateToMillis(
                remoteConfig.getFunctionConfig("app_ui", "home_dialog_active").getString("start_date", "")
            )
            Preconditions.check(RemoteConfigManager.initParams, "please call init method first")
            val deadline = SplashConfig.parseDateToMillis(
                remoteConfig.getFunctionConfig("app_ui", "home_dialog_active").getString("deadline_date", "")
            )
            val currentTimeMillis = System.currentTimeMillis()
            if (startTime <= currentTimeMillis && deadline >= currentTimeMillis) {
                val calendar = Calendar.getInstance()
                // The key joins the year and the day of the year, so each calendar day starts a
                // fresh count. This method only reads the count.
                val shownCount = PreferenceUtils.getInt(
                    "home_dialog_${calendar.get(Calendar.YEAR)}${calendar.get(Calendar.DAY_OF_YEAR)}", 0
                )
                Preconditions.check(RemoteConfigManager.initParams, "please call init method first")
                shownCount < remoteConfig.getFunctionConfig("app_ui", "home_dialog_active").getInt("today_max_show", 0)
            } else false
        } else false

        if (show) {
            // A dialog already on screen blocks a new one, and false is returned then.
            if (activeDialog?.isShowing != true) {
                val dialog = ActiveDialog(requireActivity()) {
                    val deepLinkInfo = DeepLinkHelper.parseDeepLink(Uri.parse(it), "home_dialog_active")
                    if (deepLinkInfo != null) {
                        handleDeepLink(deepLinkInfo)
                    }
                }
                dialog.setOnDismissListener {
                    activeDialog = null
                }
                dialog.show(this@MainFragment)
                activeDialog = dialog
                return true
            }
        }
        return false
    }

    fun showMusicPage(showAllSong: Boolean = false) {
        c.logDebug(
            MainFragment::class.java.simpleName,
            "showMusicPage showAllSong:$showAllSong"
        )
        val currentDestination = findNavController().currentDestination
        // Nothing happens while the destination is xx. Otherwise it pops to home and can open the
        // music page's all-songs view.
        if (currentDestination?.id == R.id.xx) {
            return
        }
        findNavController().navigate(R.id.action_pop_to_home)
        if (showAllSong) {
            mAudioHomeFragment?.showAllSongPage()
        }
        // Both changePage and updateBottomTabState are called, because onPageSelected fires only
        // when the page actually changes.
        mCurIndex = HomeTab.musicIndex
        changePage(mCurIndex)
        updateBottomTabState()
    }

    /**
     * The promotion is visible only on page 0 with a non-null value. A show request on another
     * page sets pendingShow. A later call on page 0, even with false, then applies it: the image
     * shows, the close button shows only if cancelable is 1, the guides follow weakGuide and
     * strongGuide, and an imp event is sent.
     */
    fun showFloatActive(show: Boolean) {
        val value = vm().liveFloatActive.value
        val canShow = if (value != null) {
            mCurIndex == 0
        } else false

        getView()!!.findViewById<FrameLayout>(R.id.s6).visibility = if (canShow) View.VISIBLE else View.GONE

        if (!canShow && show) {
            pendingShow = true
        } else if (canShow) {
            if (show || pendingShow) {
                val floatActive = value!!

                getView()!!.findViewById<ActiveImageView>(R.id.nb).visibility = View.VISIBLE
                getView()!!.findViewById<ImageView>(R.id.p0).visibility =
                    if (floatActive.cancelable == 1) View.VISIBLE else View.GONE

                if (floatActive.weakGuide == 1) startFloatActiveWeekGuide()
                if (floatActive.strongGuide == 1) startFloatActiveStrongGuide()
                Companion.report("imp", floatActive)
                pendingShow = false
            }
        }
    }

    fun floatActiveAnimator(start: Boolean) {
        // Does nothing while the s6 frame is hidden or the na guide is animating. true shrinks the
        // frame at once, and false restores full size after a 500 ms delay.
        val layoutWheel = getView()?.findViewById<FrameLayout>(R.id.s6)
        if (layoutWheel == null || layoutWheel.visibility != View.VISIBLE) return

        val guideView = getView()?.findViewById<SVGAnimationView>(R.id.na)
        if (guideView == null || guideView.isAnimating) return

        val animator: ViewPropertyAnimator
        val startDelay: Long
        if (start) {
            animator = getView()!!.findViewById<FrameLayout>(R.id.s6).animate().scaleX(0F).scaleY(0F)
            startDelay = 0L
        } else {
            animator = getView()!!.findViewById<FrameLayout>(R.id.s6).animate().scaleX(1F).scaleY(1F)
            startDelay = 500L
        }
        animator.setStartDelay(startDelay).start()
    }

    companion object {
        @JvmField
        var sHasCallGoMainPage = false

        /**
         * Logs float_active_action with act, the item name and the deeplink, followed by any extra
         * key/value strings, such as item_type with close_icon.
         */
        fun report(act: String, floatActive: FloatActive, vararg extras: String) {
            EventTracker.getInstance().logEventPairs(
                "float_active_action",
                "act", act,
                "item_name", floatActive.name,
                "item_src", floatActive.deeplink,
                *extras
            )
        }
    }
}
