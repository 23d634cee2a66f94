/*
 * Drives the lucky-spin turntable screen: it skins the wheel from the remote "turntable" resource,
 * wires five buttons through TurntableClickHandler, and renders view-model events for spin count,
 * credits and network results. A spin runs a ValueAnimator whose last 5% eases in an extra
 * rotation picked by the view model. When the spin ends, the result opens a lucky bag or a reward
 * dialog, and either one ends in handleWinReward, which adds credits and re-arms the ads. The
 * isRotating flag is shared by every action and blocks actions while the wheel turns. Ads are
 * preloaded in onCreate, looping animations start in onStart and onResume, and onStop cancels
 * them.
 */
package com.galrifen.player.turntable.fragment

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.TypeEvaluator
import android.animation.ValueAnimator
import android.os.Bundle
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.animation.PathInterpolatorCompat
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.didiglobal.booster.instrument.c
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.galrifen.pl.base.EventMessage
import com.galrifen.pl.base.utils.LocalStatisticsHelper
import com.galrifen.pl.base.utils.StatusBarUtils
import com.galrifen.pl.ui.ui.SVGAnimationView
import com.galrifen.player.ad.AdManager
import com.galrifen.player.ad.NativeAdManager
import com.galrifen.player.base.BaseVMFragment
import com.galrifen.player.coins.manager.CoinManager
import com.galrifen.player.common.DevModeUtils
import com.galrifen.player.manager.ShareHelper
import com.galrifen.player.remoteres.RemoteResManager
import com.galrifen.player.turntable.dialog.LuckyBagDialog
import com.galrifen.player.turntable.dialog.ReachLimitDialog
import com.galrifen.player.turntable.dialog.TurntableRewardDialog
import com.galrifen.player.turntable.dialog.TurntableStatusDialog
import com.galrifen.player.turntable.viewmodel.TurntableViewModel
import com.galrifen.player.ui.fragment.BrowserContainerFragment
import com.galrifen.player.utils.AdUtils
import com.galrifen.player.utils.ext.keepLightStatusBar
import com.galrifen.player.utils.ext.navigateSafe
import com.galrifen.player.utils.ext.reportAction
import com.galrifen.recg.Preconditions
import com.galrifen.recg.RemoteConfigManager
import com.veltetor.videoplaymd.R
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import java.util.TreeMap
import kotlin.math.abs
import kotlin.math.pow

/**
 * The overridden lifecycle methods split the work: onCreate binds events and preloads ads,
 * initView checks resources and layout, and onResume handles a return from the game page.
 */
class TurntableFragment : BaseVMFragment<TurntableViewModel>() {
    companion object {
        @JvmField
        var gameLevel = 0
        /**
         * The "from" key is read by the lazy from property. The values "coins_center" and
         * "deeplink" change how initView and onBackPressed behave.
         */
        fun createArgs(from: String): Bundle {
            return Bundle().apply {
                putString("from", from)
            }
        }
    }

    /**
     * Set after navigating to the game page and consumed once by the next onResume, which turns a
     * return from the game into a reward or an interstitial.
     */
    private var hadPlayGame = false
    /**
     * Reported as "have_action" or "no_action" in the close statistic. setHaveAction sets it to
     * true.
     */
    private var haveAction = false
    /**
     * True from the start of a spin until handleFinishRotate runs while resumed. onStart also
     * clears it, because a spin cancelled in onStop ends while not resumed and would otherwise
     * leave every button locked.
     */
    private var isRotating = false

    private var rotateAnimator: ValueAnimator? = null
    private val ringAnimator by lazy {
        // The keyframes 1, 1, 0, 0 with REVERSE repeat make the ring hold visible, drop out, hold
        // hidden and come back on every 300 ms leg. The property is lazy because it needs the
        // view, and onStart is its first use.
        ObjectAnimator.ofFloat(requireView().findViewById<AppCompatImageView>(R.id.ng), "alpha", 1f, 1f, 0f, 0f).apply {
            duration = 300
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.REVERSE
        }
    }
    private val pointerAnimator by lazy {
        val pSx = PropertyValuesHolder.ofFloat("scaleX", 1f, 0.9f, 1f)
        val pSy = PropertyValuesHolder.ofFloat("scaleY", 1f, 0.9f, 1f)
        // Pulses the pointer down to 90% and back once a second, without end, until
        // cancelPointAnimator stops it.
        ObjectAnimator.ofPropertyValuesHolder(requireView().findViewById<AppCompatImageView>(R.id.dz), pSx, pSy).apply {
            duration = 1000
            repeatCount = ValueAnimator.INFINITE
            interpolator = PathInterpolatorCompat.create(0.42f, 0.1f, 0.58f, 0.9f)
        }
    }
    /**
     * Set by showRewardVideo, cancelled by setHaveAction when another action starts, and set back
     * to null when the job completes.
     */
    var rewardVideoJob: Job? = null

    private val from by lazy {
        // Without arguments this is the empty string, which takes the else branch in onBackPressed
        // and skips the coins_center hiding in initView.
        arguments?.getString("from") ?: ""
    }

    override fun getLayoutId() = R.layout.fb

    override fun initEvent() {
        // The kinds match TurntableClickHandler: 0 back, 1 game page, 2 spin from the pointer, 3
        // reward video, 4 share.
        b.setOnSafeClickListener(requireView().findViewById<AppCompatImageView>(R.id.dn), 0, TurntableClickHandler(0, this), 1)

        b.setOnSafeClickListener(requireView().findViewById<AppCompatImageView>(R.id.n_), 0, TurntableClickHandler(1, this), 1)

        b.setOnSafeClickListener(requireView().findViewById<AppCompatImageView>(R.id.dz), 0, TurntableClickHandler(2, this), 1)

        b.setOnSafeClickListener(requireView().findViewById<FrameLayout>(R.id.e2), 0, TurntableClickHandler(3, this), 1)

        b.setOnSafeClickListener(requireView().findViewById<TextView>(R.id.dx), 0, TurntableClickHandler(4, this), 1)

        // Debug builds: free credits and a sampled distribution of rotation results
        if (DevModeUtils.isDevMode()) {
            requireView().findViewById<TextView>(R.id.a01).setOnClickListener {
                vm().addCredits(1000)
            }
            requireView().findViewById<AppCompatImageView>(R.id.dz).setOnLongClickListener {
                // Counts spin results by degree index, with keys in ascending order, so the debug
                // text shows a sorted histogram.
                val test = TreeMap<Int, Int> { o1, o2 -> o1 - o2 }
                requireView().findViewById<TextView>(R.id.a5m).isVisible = true
                lifecycleScope.launch(Dispatchers.IO) {
                    // The range 0..10000 draws 10001 samples. The text is refreshed on the main
                    // thread every 100 draws, because the loop runs on IO.
                    for (i in 0..10000) {
                        val degreeIndex = vm().getRotationInfo().third
                        test[degreeIndex] = (test[degreeIndex] ?: 0) + 1
                        if (i % 100 == 0) {
                            withContext(Dispatchers.Main) {
                                requireView().findViewById<TextView>(R.id.a5m).text = "$test"
                            }
                        }
                    }
                }
                // Returning true consumes the long press, so the pointer's normal click does not
                // also start a real spin.
                true
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Without the remote skin the screen cannot be drawn, so it navigates up and returns
        // before loading images or logging impressions.
        if (!RemoteResManager.checkResourceExist("turntable")) {
            findNavController().navigateUp()
            return
        }
        initRemoteResource()

        (requireView().findViewById<AppCompatImageView>(R.id.dn).layoutParams as ViewGroup.MarginLayoutParams).topMargin =
            StatusBarUtils.getStatusBarHeight(requireContext())
        requireView().findViewById<AppCompatImageView>(R.id.n_).also {
            // The game icon is shown, and its impression logged, only when the view model allows
            // it.
            val gameIconShow = vm().isShowGameIcon()
            if (gameIconShow) {
                vm().statistic("home_imp", "game_icon")
            }
            it.isVisible = gameIconShow
        }
        vm().statistic("home_imp", "homepage", from)
        // Coming from the coins center hides the redeem-shop animation and the game icon, and this
        // overrides the visibility set just above.
        if (from == "coins_center") {
            b.gone(requireView().findViewById<SVGAnimationView>(R.id.nh))
            b.gone(requireView().findViewById<AppCompatImageView>(R.id.n_))
        }
    }

    private fun initRemoteResource() {
        // The coroutine runs in the view lifecycle scope, so it stops with the view. The resource
        // is readied before any image path is read from it.
        viewLifecycleOwner.lifecycleScope.launch {
            val resource = RemoteResManager.getResource("turntable")
            if (!resource.isReady) {
                resource.readyResource()
            }

            with(resource) {
                this@TurntableFragment.apply {
                    loadImage(requireView().findViewById(R.id.co), "bg_turntable_top.webp")
                    loadImage(requireView().findViewById(R.id.nm), "bg_turntable_back.png")
                    loadImage(requireView().findViewById(R.id.cm), "bg_turntable_bottom.png")
                    loadSelectorDrawable(
                        this@TurntableFragment,
                        requireView().findViewById(R.id.dz),
                        "ic_pointer.png",
                        "ic_pointer_press.png"
                    )
                    loadImage(requireView().findViewById(R.id.n_), "ic_turntable_game.png")
                    loadImage(requireView().findViewById(R.id.nd), "ic_turntable_invite.png")
                    loadImage(requireView().findViewById(R.id.ne), "ic_turntable_oval.png")
                    loadImage(requireView().findViewById(R.id.ng), "ic_turntable_ring.webp")
                    loadImage(requireView().findViewById(R.id.nk), "ic_turntable_video.png")
                    loadImage(requireView().findViewById(R.id.nl), "ic_turntable.png")

                    val file = resourcePath("redeem_shop.svga")
                    // The SVGA animation plays only when the resource returns a non-null,
                    // non-empty path.
                    if (!file.isNullOrEmpty()) {
                        SVGAnimationView.playFile(requireView().findViewById<SVGAnimationView>(R.id.nh), file)
                    }
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        keepLightStatusBar(true)
        // Restarts the ring blink that onStop cancelled. The lazy ringAnimator is first created
        // here, once the view exists.
        ringAnimator.start()
        isRotating = false
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The close statistic records whether any action happened and the current coin count.
        val action = if (haveAction) "have_action" else "no_action"
        vm().statistic("close", "homepage", from, action, CoinManager.coinsCount)
        when (from) {
            "deeplink" -> {
                EventBus.getDefault().post(EventMessage("win_coins_end"))
            }
            "coins_center" -> {
                // No exit ad when going back to the coins center
            }
            else -> {
                // Checks that RemoteConfigManager.context is set, with an error message, before
                // the config is read.
                Preconditions.checkNotNull(RemoteConfigManager.context, "please call init method first")
                // The exit interstitial is shown only when the config value is exactly 1. With the
                // default of 0 no ad is shown.
                val level = RemoteConfigManager.getConfig("buss", "ad")
                    .getInt("lucky_spin_exit_interstitial_control", 0)
                c.logInfo(TAG, "lucky_spin_exit_interstitial_control: $level")
                if (level == 1) {
                    AdUtils.showAd("lucky_spin_quit_interstitial")
                }
            }
        }
    }

    override fun onTitleRightViewClick(view: View, id: Int) {

    }

    override fun onResume() {
        super.onResume()
        // The view model is re-initialised on every resume, before the pointer check reads its
        // spin counts.
        vm().init()
        showPointerAnimatorIfNeed()
        // Runs only on the first resume after toGamePage. A positive gameLevel gives a "play_game"
        // reward dialog, and otherwise the game interstitial is shown. Both fields are reset so
        // this happens once.
        if (hadPlayGame) {
            if (gameLevel > 0) showRewardDialog(gameLevel * 50, "play_game")
            else AdUtils.showAd("lucky_spin_game_interstitial", true)
            hadPlayGame = false
            gameLevel = 0
        }
    }

    override fun onStop() {
        keepLightStatusBar(false)
        super.onStop()
        // Cancelling the spin still fires onAnimationEnd. Because the fragment is no longer
        // resumed, handleFinishRotate does nothing then, and onStart clears isRotating.
        rotateAnimator?.cancel()
        ringAnimator.cancel()
        cancelPointAnimator()
        vm().serverTime = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LocalStatisticsHelper.increment("enter_turntable_count")
        // Renders the spin counter as HTML from the yj string, filled with the payload and the
        // view model's maximum spin count.
        vm().bindVmEventHandler(this, "event_rotate_change") { it: Any? ->
            requireView().findViewById<TextView>(R.id.a01).text =
                Html.fromHtml(
                    getString(
                        R.string.yj,
                        it.toString(),
                        vm().getMaxRotateCount().toString()
                    )
                )
        }
        vm().bindVmEventHandler(
            this,
            "event_credits_change",
            TurntableEventHandler(0, this)
        )
        vm().bindVmEventHandler(
            this,
            "net_finish",
            TurntableEventHandler(1, this)
        )
        // Ads are preloaded before the view is used, so they can be ready by the first spin, exit
        // or reward click.
        vm().prepareTurntableAd()
        AdUtils.loadAd("lucky_spin_quit_interstitial")
        NativeAdManager.requestAd("lucky_spin_reward_interstitial")
        AdManager.loadReward(vm().adReward, force = true)
    }

    private fun cancelPointAnimator() {
        pointerAnimator.cancel()
        // cancel() leaves the pointer at whatever scale the pulse had reached, so it is animated
        // back to full size.
        requireView().findViewById<AppCompatImageView>(R.id.dz).animate().scaleX(1f).scaleY(1f).start()
    }

    /**
     * Returns true when the network is available. Otherwise it shows the net-error dialog, logs
     * the page that asked, and returns false so the caller stops.
     */
    private fun checkNetwork(page: String): Boolean {
        if (b.isNetworkAvailable(context)) return true
        TurntableStatusDialog().showNetError(childFragmentManager)
        vm().statistic("home_imp", "net_error_dialog", page)
        return false
    }

    private fun setHaveAction(haveAction: Boolean) {
        this.haveAction = haveAction
        // A new action replaces a reward video that is still waiting to load: the pending job is
        // cancelled and the loading spinner hidden.
        rewardVideoJob?.cancel()
        stopLoading()
    }

    fun shareApp() {
        // Ignored while the wheel spins, like every click action.
        if (isRotating) return
        setHaveAction(true)
        ShareHelper.shareApp(requireActivity())
        vm().statistic("home_click", "invite_button")
    }

    fun toGamePage() {
        if (isRotating) return
        if (!checkNetwork("play_game")) return
        setHaveAction(true)
        vm().statistic("home_click", "game_icon")
        val args = BrowserContainerFragment.getNavigationArgs(vm().getGameUrl(), noToolbar = true)
        findNavController().navigateSafe(R.id.action_to_browser, args)
        // Set after navigation, so the next onResume, after the browser page is left, handles the
        // game reward.
        hadPlayGame = true
        AdUtils.clearAd("lucky_spin_game_interstitial", true)
    }

    fun showRewardVideo() {
        if (isRotating) return
        if (!checkNetwork("watch_a_video")) return

        // The job runs only while resumed. The loading spinner covers the wait for the rewarded
        // ad, and the job hides it again once showRewardWaitLoad returns.
        rewardVideoJob = lifecycleScope.launchWhenResumed {
            showLoading()
            AdManager.showRewardWaitLoad(vm().adReward, true, false) {
                if (it) {
                    // The credits are added only once the fragment is resumed again after the ad
                    // screen closes. Passing true means handleWinReward also shows the turntable
                    // ad.
                    lifecycleScope.launchWhenResumed {
                        handleWinReward(
                            vm().getRewardCredits(),
                            true,
                            "watch_a_video"
                        )
                    }
                }
            }
            stopLoading()
            rewardVideoJob = null
        }
        // The statistic uses whether the reward ad is loaded at click time, not whether it was
        // later shown.
        val result = if (AdManager.isRewardLoaded(vm().adReward)) {
            "show_suc"
        } else {
            "show_fail"
        }
        vm().statistic("home_click", "watch_button", status = result)
    }

    fun showLoading() {
        // Swaps the acq label for the ade image spinning with the ba animation, and stopLoading
        // reverses the swap.
        requireView().findViewById<TextView>(R.id.acq).isVisible = false
        requireView().findViewById<AppCompatImageView>(R.id.ade).apply {
            isVisible = true
            startAnimation(
                AnimationUtils.loadAnimation(activity, R.anim.ba).apply {
                    interpolator = PathInterpolatorCompat.create(0.42f, 0.1f, 0.58f, 0.9f)
                }
            )
        }
    }

    fun stopLoading() {
        requireView().findViewById<TextView>(R.id.acq).isVisible = true
        requireView().findViewById<AppCompatImageView>(R.id.ade).apply {
            isVisible = false
            clearAnimation()
        }
    }

    private fun showLuckyBag() {
        // Credits come only from the ad callback. The close statistic records whether the rewarded
        // ad was shown.
        LuckyBagDialog().show(childFragmentManager) {
            lifecycleScope.launchWhenResumed {
                val adShow = AdManager.showRewardWaitLoad(vm().adReward, true, false) {
                    handleWinReward(vm().getLuckyBagReward(), false, "gift_reward")
                }
                vm().statistic("close", "gift_reward_dialog", "watch_video", if (adShow) "show_suc" else "show_fail")
            }
        }
        vm().statistic("home_imp", "gift_reward_dialog", from)
    }

    private fun showRewardDialog(credits: Int, btnPage: String, source: String? = null) {
        TurntableRewardDialog(credits, false).show(childFragmentManager) {
            // The follow-up ad is requested only for positive credits outside "watch_a_video". For
            // example, "lucky_spin" with 20 credits passes true, and 0 credits passes false.
            handleWinReward(credits, credits > 0 && btnPage != "watch_a_video", btnPage)
        }
        vm().statistic("home_imp", "reward_dialog", btnPage, source, credits)
    }

    fun handleWinReward(credits: Int, loadRewardAd: Boolean, btnPage: String) {
        // Credits are added first. When asked, a follow-up ad is then shown: the game interstitial
        // for "play_game" and the turntable ad otherwise.
        vm().addCredits(credits)
        if (loadRewardAd) {
            val adShow = if (btnPage == "play_game") {
                AdUtils.showAd("lucky_spin_game_interstitial", true)
            } else {
                vm().showTurntableAd()
            }
            vm().statistic("close", "reward_dialog", btnPage, if (adShow) "show_suc" else "show_fail")
        }
        // The next turntable ad and the reward ad are always re-armed, whether or not an ad was
        // shown.
        vm().prepareTurntableAd()
        AdManager.loadReward(vm().adReward, force = true)
    }

    fun showCreditsAddAnimator(newCredits: Int) {
        // The current total is parsed from the acc label. If it is not a number, or the new total
        // is not larger, the label is set at once with no animation.
        val orgCredits = requireView().findViewById<TextView>(R.id.acc).text.toString().toIntOrNull()
        if (orgCredits == null || newCredits <= orgCredits) {
            requireView().findViewById<TextView>(R.id.acc).text = newCredits.toString()
            return
        }

        // For a change from 120 to 170, gh shows the 50 difference, the s4 badge pulses to 1.1,
        // the counter counts from 120 to 170 between 400 and 800 ms, and gh floats up over 2 s.
        requireView().findViewById<TextView>(R.id.gh).text = getString(R.string.g2, (newCredits - orgCredits).toString())
        lifecycleScope.launchWhenResumed {
            delay(100)
            ValueAnimator.ofFloat(1f, 1.1f, 1f).apply {
                addUpdateListener {
                    requireView().findViewById<View>(R.id.s4)?.run {
                        scaleX = it.animatedValue as Float
                    }
                    requireView().findViewById<View>(R.id.s4)?.run {
                        scaleY = it.animatedValue as Float
                    }
                }
                duration = 650
            }.start()

            ValueAnimator.ofInt(orgCredits, newCredits).apply {
                addUpdateListener {
                    requireView().findViewById<TextView>(R.id.acc)?.run {
                        text = it.animatedValue.toString()
                    }
                }
                startDelay = 400
                duration = 400
            }.start()

            // With seven keyframes, gh rises one p_ in the first sixth, holds for four sixths and
            // rises a second p_ in the last sixth.
            ValueAnimator.ofFloat(
                0f,
                -resources.getDimension(R.dimen.p_),
                -resources.getDimension(R.dimen.p_),
                -resources.getDimension(R.dimen.p_),
                -resources.getDimension(R.dimen.p_),
                -resources.getDimension(R.dimen.p_),
                -resources.getDimension(R.dimen.p_) * 2
            ).apply {
                addUpdateListener {
                    requireView().findViewById<TextView>(R.id.gh)?.run {
                        translationY = it.animatedValue as Float
                    }
                    requireView().findViewById<TextView>(R.id.gh)?.run {
                        // Alpha is 0 at both ends and 0.5 at fraction 0.1, reaches 1 at fractions
                        // 0.2 and 0.8, and goes higher in between.
                        alpha = 5 * (0.5f - abs(it.animatedFraction - 0.5f))
                    }
                }
                startDelay = 250
                duration = 2000
            }.start()
        }
    }

    fun showRotateAnimator() {
        if (isRotating) return
        if (!checkNetwork("lucky_spin")) return

        LocalStatisticsHelper.increment("use_turntable_count")
        setHaveAction(true)
        reportAction("coin_center_action", "object" to "game_center", "act" to "play", "page" to "lucky_spin")

        val eventTarget: String
        val eventPage: String
        // At or over the daily limit, no spin starts: the limit dialog opens instead, and its
        // callback value is added as extra spins.
        if (vm().getTodayRotateCount() >= vm().getMaxRotateCount()) {
            ReachLimitDialog().show(childFragmentManager) {
                vm().addExtraRotateCount(it)
            }
            eventTarget = "home_imp"
            eventPage = "limit_dialog"
        } else {
            cancelPointAnimator()
            // Set before the animator starts, so clicks during the spin are ignored.
            isRotating = true
            val (end, targetRotation, degreeIndex) = vm().getRotationInfo()
            val wheel = requireView().findViewById<ImageView>(R.id.nl)
            // The start is reduced to within one turn, so rotation values do not grow across
            // spins. For example, 725.4 rounds to 725 and 725 % 360 gives 5.
            val last = (wheel.rotation.roundToInt() % 360).toFloat()
            c.logInfo(TAG, "showLotteryAnimator: last = $last, end = ${end.toFloat()}")
            rotateAnimator = ValueAnimator.ofFloat(last, end.toFloat()).apply {
                // The value -1 marks that the view model has not yet been asked for the extra
                // rotation, so getTargetAddRotation is called at most once per spin.
                var loop = -1
                var newTargetDegree = -1
                interpolator = PathInterpolatorCompat.create(0.25f, 0.1f, 0.25f, 1f)
                // In the last 5% of the spin, ease in the extra rotation picked by the view model
                setEvaluator(object : TypeEvaluator<Float> {
                    override fun evaluate(fraction: Float, startValue: Float, endValue: Float): Float {
                        var end = endValue
                        if (fraction > 0.95f) {
                            if (loop == -1) {
                                vm().getTargetAddRotation(targetRotation).let {
                                    loop = it.first
                                    newTargetDegree = it.second
                                }
                            }
                            // The extra loop % 360 degrees grow with the square of the progress
                            // through the last 5%. For a loop of 400, 40 degrees are added in the
                            // end and 10 degrees at fraction 0.975.
                            end += (loop % 360) * ((fraction - 0.95f) / 0.05f).pow(2)
                        }
                        // The fraction here is already shaped by the path interpolator, so this
                        // step only blends linearly between the start and the adjusted end.
                        return startValue + (end - startValue) * fraction
                    }
                })
                addUpdateListener {
                    val imageView: AppCompatImageView? = requireView().findViewById(R.id.nl)
                    if (imageView != null) {
                        imageView.rotation = (it.animatedValue as Float)
                    } else {
                        // When the wheel view is gone, the animator cancels itself instead of
                        // updating a missing view.
                        this.cancel()
                    }
                }
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationEnd(animator: Animator) {
                        // If the extra rotation was never requested, for example when the spin is
                        // cancelled before fraction 0.95, or it returned a negative value, the
                        // first result from getRotationInfo is used. Otherwise the view model's
                        // new target is used.
                        if (newTargetDegree < 0) {
                            handleFinishRotate(degreeIndex, "have_ad")
                        } else handleFinishRotate(newTargetDegree, "no_ad")
                    }

                    override fun onAnimationRepeat(animator: Animator) {
                    }

                    override fun onAnimationCancel(animator: Animator) {
                    }

                    override fun onAnimationStart(animator: Animator) {
                    }
                })
                start()
                duration = vm().rotateDuration
            }
            // While the wheel turns, the turntable ad and the native ad are prepared for the
            // result.
            vm().prepareTurntableAd()
            NativeAdManager.requestAd("lucky_spin_native")
            eventTarget = "home_click"
            eventPage = "go_button"
        }
        // The statistic records a limit-dialog impression or a go-button click, depending on the
        // branch taken above.
        vm().statistic(eventTarget, eventPage)
    }

    fun handleFinishRotate(
        targetDegree: Int,
        originReward: String
    ) {
        // Runs only while resumed, so a spin ended by onStop opens no dialog and records no spin.
        if (isResumed) {
            isRotating = false
            c.logInfo(TAG, "showLotteryAnimator: credits = $targetDegree")
            // A result of 0 opens the lucky bag. Any other value is passed on as the credits for
            // the reward dialog.
            if (targetDegree == 0) {
                showLuckyBag()
            } else {
                showRewardDialog(targetDegree, "lucky_spin", originReward)
            }
            // The spin is counted only after its result is shown. The pointer pulse then resumes
            // only if spins remain.
            vm().recordRotate()
            showPointerAnimatorIfNeed()
        }
    }

    private fun showPointerAnimatorIfNeed() {
        vm().apply {
            // The pointer pulses only while today's spins are below the maximum. It is reset to
            // full size before restarting, so the pulse starts from 1.
            if (getTodayRotateCount() < getMaxRotateCount()) {
                cancelPointAnimator()
                pointerAnimator.start()
            }
        }
    }
}
