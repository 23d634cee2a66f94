/*
 * Builds a splash screen in code and drives it from events posted by SplashViewModel. initView
 * binds five event names to handlers, sets up the open source and starts the permission and
 * install-time bookkeeping. The view model then tells the fragment to show a spinner, a guide page
 * or a remotely configured image, or to request permissions. Each of these paths ends by launching
 * the view model's openSource against the host activity. The views built in initContentView sit in
 * nullable fields that onDestroyView clears, so the UI methods first check contentView and then
 * use safe calls.
 */
package com.galrifen.player.ui.activities

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.content.res.ColorStateList
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.didiglobal.booster.instrument.c
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.veltetor.videoplaymd.R
import com.galrifen.act.publish.PublishListener
import com.galrifen.bs.CommonEnv
import com.galrifen.bs.utils.concurrent.TaskExecutor
import com.galrifen.md.config.MediaConfig
import com.galrifen.pl.base.utils.AudioPreferences
import com.galrifen.pl.publish.PublishConfig
import com.galrifen.player.base.BaseVMFragment
import com.galrifen.player.base.VMFactory
import com.galrifen.player.common.QuantumApplication
import com.galrifen.player.common.init.CommonUtils
import com.galrifen.player.common.init.PLogTask
import com.galrifen.player.common.skin.CatchSkinCompatProgressBar
import com.galrifen.player.remoteres.RemoteResManager
import com.galrifen.player.ui.dialog.NormalTipDialog
import com.galrifen.player.ui.fragment.SplashActiveFragment
import com.galrifen.player.ui.fragment.SplashGuideFragment
import com.galrifen.player.ui.viewmodel.SplashViewModel
import com.galrifen.player.utils.EAC3SupportUtils
import com.galrifen.player.utils.PullUpReporter
import com.galrifen.player.utils.ext.getBooleanExtraSafe
import com.galrifen.player.utils.huawei.HuaweiListener
import com.galrifen.player.utils.huawei.HuaweiManager
import com.galrifen.player.utils.StartupTimer.logMark
import com.galrifen.recg.RemoteConfig
import io.github.prototypez.appjoint.AppJoint
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SplashFragment : BaseVMFragment<SplashViewModel>() {

    /**
     * Logo shown until loading or the guide hides it. It is also the view that showActive posts
     * its delayed launch to, and that the Glide failure path removes that launch from.
     */
    var ivAppLogo: ImageView? = null
    /**
     * Either a skinned progress bar or, if creating one threw, a plain View, which is why the type
     * is View.
     */
    private var pbSplash: View? = null
    /**
     * Holds the guide content. It is hidden while loading and shown when loading ends or the guide
     * starts.
     */
    var splashContainer: FrameLayout? = null

    /**
     * Checked by onBackPressed; splashGuideToMainPage dereferences it with !! for every source
     * except "launch".
     */
    var mSplashGuideFragment: SplashGuideFragment? = null
    var splashActiveFragment: SplashActiveFragment? = null
    /**
     * True when app_install_time read as 0 at the end of initView.
     */
    private var isFirstOpen = false
    private val TAG_ = "SplashFragment"

    /**
     * Lazy, so requireContext is only called once the view model is first needed, after
     * attachment.
     */
    override val vmFactory: VMFactory by lazy { VMFactory(requireContext()) }

    /**
     * No layout resource; onCreateView builds the whole hierarchy in code.
     */
    override fun getLayoutId(): Int = 0

    /**
     * Runs startup in this order: prefetch the guide resource, bind events, set up the open
     * source, initialize the listener in the background, exit early for share intents, restore
     * state, then do the permission and install bookkeeping.
     */
    override fun initView(savedInstanceState: Bundle?) {
        logMark(TAG + " onCreate")
        super.onCreate(savedInstanceState)
        // Downloads the start_guide bundle only when it is missing; showSplashGuide later reads
        // the same key.
        if (!RemoteResManager.checkResourceExist("start_guide")) {
            RemoteResManager.downloadResource("start_guide")
        }

        // Each event name maps to a VmEventHandler index: show_loading 0, hide_loading 1,
        // show_guide 2, show_active 3, request_permission 4.
        vm().bindVmEventHandler(
            this,
            "show_loading",
            VmEventHandler(0, this)
        )
        vm().bindVmEventHandler(
            this,
            "hide_loading",
            VmEventHandler(1, this)
        )
        vm().bindVmEventHandler(
            this,
            "show_guide",
            VmEventHandler(2, this)
        )
        vm().bindVmEventHandler(
            this,
            "show_active",
            VmEventHandler(3, this)
        )
        vm().bindVmEventHandler(
            this,
            "request_permission",
            VmEventHandler(4, this)
        )
        vm().initOpenSource(requireActivity().intent)
        // Runs off the main thread. The listener is looked up through AppJoint if unset, then
        // initialized with the application context.
        GlobalScope.launch {
            val huaweiManager = HuaweiManager.instance
            val applicationContext = requireContext().applicationContext

            if (HuaweiManager.listener == null) {
                HuaweiManager.listener =
                    AppJoint.service(HuaweiListener::class.java)
            }
            HuaweiManager.listener?.initialize(applicationContext)
            // The second null check and lookup run under a lock on the manager instance before
            // auto launch is turned on.
            synchronized(huaweiManager) {
                if (HuaweiManager.listener == null) {
                    HuaweiManager.listener =
                        AppJoint.service(HuaweiListener::class.java)
                }
                HuaweiManager.listener?.setAutoLaunch(true)
            }
        }
        // An intent flagged extra_share_from_player_base finishes the activity at once. State
        // restore, the permission check and the preference reads below are then skipped.
        if (requireActivity().intent != null && requireActivity().intent.getBooleanExtraSafe(
                "extra_share_from_player_base",
                false
            )
        ) {
            requireActivity().finish()
            return
        }
        // Non-null only when the fragment is recreated, and then it carries what
        // onSaveInstanceState stored.
        if (savedInstanceState != null) {
            vm().onRestoreInstanceState(savedInstanceState)
        }
        // The returned job covers only the IO install bookkeeping. The EAC3 check waits for it
        // before touching PublishConfig.
        val permissionTask = checkPermissionAndActivation()
        lifecycleScope.launch(Dispatchers.IO) {
            permissionTask.join()
            // PublishConfig.enabled is only ever set to true here; when decoding is unsupported it
            // keeps its previous value.
            if (EAC3SupportUtils.canDecodeEac3()) {
                PublishConfig.enabled = EAC3SupportUtils.canDecodeEac3()
            }
        }
        // Defaults to true until showMissingPermissionDialog stores false. The value is passed to
        // authSuccess and authFail.
        mIsFirstTips = AudioPreferences.getBoolean(MIS_FIRST_TIPS_KEY, true)
        if (AudioPreferences.getLong("app_install_time") == 0L) {
            isFirstOpen = true
        }
    }

    /**
     * Back on a visible guide goes to the main page, and back on a visible active fragment
     * launches the open source; otherwise default handling applies. If the guide fragment is set
     * but hidden, the active fragment is never checked.
     */
    override fun onBackPressed() {
        if (mSplashGuideFragment != null) {
            if (mSplashGuideFragment!!.isVisible) {
                splashGuideToMainPage("")
                return
            }
        } else if (splashActiveFragment != null && splashActiveFragment!!.isVisible) {
            vm().openSource?.launch(requireActivity())
            return
        }
        super.onBackPressed()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return initContentView()
    }

    /**
     * Stacks the children in a black full-screen frame: the centred progress view at the bottom,
     * then the full-size container, then the centred logo on top.
     */
    private fun initContentView(): ViewGroup {
        val fragmentView = FrameLayout(requireActivity())
        fragmentView.setBackgroundColor(Color.BLACK)
        fragmentView.layoutParams =
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )

        // Creating the skinned progress bar can throw. The blank View fallback still gives
        // pbSplash something to toggle.
        val progressView = try {
            CatchSkinCompatProgressBar.create(requireActivity(), null)
        } catch (e: Exception) {
            c.logError(TAG, e.message, e)
            View(requireContext())
        }

        val pbLp =
            FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        pbLp.gravity = Gravity.CENTER
        progressView.layoutParams = pbLp
        // Only a real ProgressBar is tinted white; the fallback View is left alone. Tint errors
        // are logged, not rethrown.
        if (progressView is ProgressBar && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    progressView.indeterminateTintList =
                        ColorStateList.valueOf(Color.WHITE)
                } else {
                    val wrappedDrawable = DrawableCompat.wrap(
                        progressView.indeterminateDrawable
                    )
                    DrawableCompat.setTint(wrappedDrawable, Color.WHITE)
                    progressView.indeterminateDrawable =
                        DrawableCompat.unwrap(wrappedDrawable)
                }
            } catch (e: Exception) {
                c.logError("ProgressBar", e.message, e)
            }
        }
        pbSplash = progressView

        val container = FrameLayout(requireActivity())
        container.id = R.id.a3h
        container.layoutParams =
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        splashContainer = container

        val logo = ImageView(requireActivity())
        logo.id = R.id.ok
        val lp =
            FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        lp.gravity = Gravity.CENTER
        logo.layoutParams = lp
        logo.setImageResource(R.drawable.fl)
        ivAppLogo = logo

        fragmentView.addView(progressView)
        fragmentView.addView(container)
        fragmentView.addView(logo)
        // contentView is what showOrHideLoading, showSplashGuide and showActive test to see
        // whether the hierarchy exists.
        contentView = fragmentView
        return fragmentView
    }

    override fun onTitleRightViewClick(view: View, rightIndex: Int) {

    }

    /**
     * The view model writes its state before super, into the same bundle that initView later hands
     * to onRestoreInstanceState.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        vm().onSaveInstanceState(outState)
        super.onSaveInstanceState(outState)
    }

    /**
     * Starts the view model's permission check and launches install bookkeeping on IO. It then
     * signals PublishListener without waiting for that job.
     */
    private fun checkPermissionAndActivation(): Job {
        vm().checkPermissions(this)
        val job = lifecycleScope.launch(Dispatchers.IO) {
            val pi = CommonEnv.getContext().packageManager
                .getPackageInfo(CommonEnv.getContext().packageName, 0)
            c.logDebug(
                TAG,
                "packageInfo.lastUpdateTime = " + pi.lastUpdateTime.toString() +
                        "  packageInfo.firstInstallTime = " + pi.firstInstallTime.toString()
            )
            // Install keys are written only when both timestamps are equal, that is, before any
            // update. Each key is written once: the install time and elapsed realtime are kept
            // when non-zero, and the version is kept when above 0.
            if (pi.lastUpdateTime == pi.firstInstallTime) {
                // The app has not been updated since it was installed
                var time = AudioPreferences.getLong("app_install_time")
                if (time == 0L) {
                    time = System.currentTimeMillis()
                    AudioPreferences.putLong2("app_install_time", time)
                }
                if (AudioPreferences.getLong("app_install_time_elapsed_real_time") == 0L) {
                    AudioPreferences.putLong2("app_install_time_elapsed_real_time", SystemClock.elapsedRealtime())
                }
                if (AudioPreferences.getInt(
                        "app_install_version",
                        -1
                    ) <= 0
                ) {
                    AudioPreferences.putInt2(
                        "app_install_version",
                        b.getVersionCode(QuantumApplication.getApplication())
                    )
                }
                // Rewritten on every such run with the stored time, so it matches app_install_time
                // even when that value came from an earlier launch.
                MediaConfig.getEditor().putLong("key_x_media_install_data", time).apply()
            }
        }
        c.r0(PublishListener::class.java).onFinish()
        return job
    }


    /**
     * An empty collection counts as failure, for example when the request is dismissed. A single
     * false also fails, e.g. [true, false] gives false.
     */
    fun hasAllPermissionsGranted(grantResults: Collection<Boolean>): Boolean {
        if (grantResults.isEmpty()) {
            return false
        }
        for (permissionGranted in grantResults) {
            if (!permissionGranted) {
                return false
            }
        }
        return true
    }

    /**
     * Registered in a property initializer so the launcher exists before the fragment starts, as
     * the Activity Result API requires.
     */
    private val requestPermissionForResult =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions ->
            if (hasAllPermissionsGranted(permissions.values)) {
                vm().authSuccess(mIsFirstTips, this@SplashFragment)
            } else {
                vm().authFail(mIsFirstTips)
                // After a denial on API 23+, a false rationale for storage leads to the settings
                // dialog; otherwise the explain-and-retry dialog is shown. Below API 23 the
                // missing-permission dialog is always used.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !shouldShowRequestPermissionRationale(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                ) {
                    showEnterSettingDialog()
                } else {
                    showMissingPermissionDialog()
                }
            }
        }

    /**
     * Declared after the launcher but read only inside its callback, which runs later.
     */
    private var mIsFirstTips = true

    /**
     * Returns false at the first permission in PERMISSIONS that is not granted, and true only when
     * all are granted.
     */
    private fun checkSelfPermission(): Boolean {
        for (permission in SplashViewModel.PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(
                    requireContext(),
                    permission
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                return false
            }
        }
        return true
    }

    /**
     * Records the open time only when something is still missing, but launches the request either
     * way. With everything already granted the callback still receives the results.
     */
    fun requestPermission() {
        if (!checkSelfPermission()) {
            PullUpReporter.lastOpenTime = System.currentTimeMillis()
        }
        requestPermissionForResult.launch(SplashViewModel.PERMISSIONS)
    }

    /**
     * Cannot be dismissed by an outside touch. Confirm goes to settings through the view model;
     * cancel exits.
     */
    fun showEnterSettingDialog() {
        val dialog = NormalTipDialog(
            requireContext(),
            getString(R.string.yy),
            object : NormalTipDialog.NormalClickCallback {
                override fun onConfirm() {
                    vm().enterSettingConfirm()
                }

                override fun onCancel() {
                    vm().enterCancelAndExit()
                }
            })
        dialog.show()
        dialog.setCanceledOnTouchOutside(false)
    }

    /**
     * Stores false for the first-tips flag in preferences and in memory before showing, so later
     * auth calls and later launches see it.
     */
    fun showMissingPermissionDialog() {
        AudioPreferences.putBoolean(MIS_FIRST_TIPS_KEY, false)
        mIsFirstTips = false
        val dialog = NormalTipDialog(
            requireContext(),
            getString(R.string.yx),
            object : NormalTipDialog.NormalClickCallback {
                override fun onCancel() {
                    vm().enterCancelAndExit()
                }

                override fun onConfirm() {
                    vm().missPermissionConfirm(this@SplashFragment)
                }
            })
        dialog.show()
        dialog.setCanceledOnTouchOutside(false)
    }

    /**
     * true shows the spinner and hides the container and logo. false hides the spinner and shows
     * the container but leaves the logo as it is.
     */
    fun showOrHideLoading(res: Boolean) {
        if (contentView == null) {
            return
        }
        if (res) {
            pbSplash?.visibility = View.VISIBLE
            splashContainer?.visibility = View.GONE
            ivAppLogo?.isVisible = false
        } else {
            pbSplash?.visibility = View.GONE
            splashContainer?.visibility = View.VISIBLE
        }
    }

    /**
     * Starts a 2 s timer that logs, uploads a log and then goes to the main page, while the first
     * guide image preloads in parallel. The timer job travels with the preload result into
     * SplashGuideCoroutine.
     */
    fun showSplashGuide(source: String) {
        if (contentView == null) {
            return
        }
        PullUpReporter.sessionStartTime = System.currentTimeMillis()
        splashContainer?.visibility = View.VISIBLE
        ivAppLogo?.visibility = View.GONE
        val startLoadTime = System.currentTimeMillis()
        var job = lifecycleScope.launch {
            delay(2000L)
            c.logDebug(TAG, "remoter resource time out")
            PLogTask.uploadLog("remote resource time out", "", true)
            splashGuideToMainPage(source)

        }
        lifecycleScope.launch {
            RemoteResManager.getResource("start_guide")
                .also { resource ->
                    if (!resource.isReady) {
                        resource.readyResource()
                    }
                    resource.preloadImage(
                        requireContext(),
                        CommonUtils.getDimenPx(R.dimen.sw),
                        CommonUtils.getDimenPx(R.dimen.p7),
                        "img_video.webp"
                    ) { success ->
                        lifecycleScope.launch(Dispatchers.Main) {
                            // Resumes on Main, with the fragment, source and timer job bundled in
                            // PreloadGuideImage.
                            SplashGuideCoroutine(PreloadGuideImage.PreloadCallback(PreloadGuideImage(this@SplashFragment, source, job)), success).invokeSuspend()
                        }
                        c.logDebug(
                            TAG_,
                            "showSplashGuide proload first image time  " + (System.currentTimeMillis() - startLoadTime)
                        )
                    }
                }
        }
    }

    /**
     * The "launch" source skips removing the guide fragment, which is the path the 2 s timer
     * takes. Any other source removes it with state loss allowed, so the call also works after
     * onSaveInstanceState.
     */
    fun splashGuideToMainPage(fromLaunch: String) {
        if (fromLaunch != "launch") {
            childFragmentManager.beginTransaction().remove(mSplashGuideFragment!!)
                .commitAllowingStateLoss()
        }
        vm().openSource?.launch(requireActivity())
    }

    /**
     * Unregisters the launcher and drops the view references, so later callbacks hit the null
     * checks instead of touching stale views.
     */
    override fun onDestroyView() {
        requestPermissionForResult.unregister()
        super.onDestroyView()
        ivAppLogo = null
        pbSplash = null
        splashContainer = null
    }

    /**
     * One class serves all five bindings: it picks the action by index and casts owner back to
     * SplashFragment. Any index other than 0–4 throws.
     */
    private class VmEventHandler constructor(private val index: Int, private val owner : Any) : (Void?) -> Unit {
        override fun invoke(p1 : Void?) {
            when (index) {
                0 -> (owner as SplashFragment).showOrHideLoading(true)
                1 -> (owner as SplashFragment).showOrHideLoading(false)
                2 -> (owner as SplashFragment).showSplashGuide("launch")
                3 -> (owner as SplashFragment).showActive()
                4 -> (owner as SplashFragment).requestPermission()
                else -> throw NullPointerException()
            }
        }
    }

    /**
     * Schedules the open-source launch after preload_time seconds (default 3, so 3000 ms) on the
     * logo, then preloads the configured image at screen size. A failed load cancels that wait and
     * launches at once.
     */
    fun showActive() {
        if (contentView == null) {
            return
        }
        val id =
            RemoteConfig.getConfig("app_ui", "splash_active")
        val delayTime = id.getInt("preload_time", 3) * 1000L
        val runnable = Runnable {
            // Skips the launch if the fragment was detached before the delay ran out.
            if (activity == null) {
                return@Runnable
            }
            vm().openSource?.launch(requireActivity())
        }
        ivAppLogo?.postDelayed(runnable, delayTime)
        // Keeps the memory cache on and stores decoded resources on disk, so a later load of the
        // same URL can come from cache.
        val multiTransformation = RequestOptions()
            .skipMemoryCache(false)
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
        Glide
            .with(this)
            .load(RemoteConfig.getConfig("app_ui", "splash_active").getString("image_url", ""))
            .apply(multiTransformation)
            .listener(GlideListener(this, runnable))
            .override(
                b.getScreenWidth(requireContext()),
                b.getScreenHeight(requireContext())
            )
            .preload()
    }
    /**
     * Both callbacks hand their work to TaskExecutor and return false, so Glide goes on with its
     * normal handling.
     */
    class GlideListener constructor(
        val fragment: SplashFragment,
        val runnable: Runnable
    ) :
        RequestListener<Drawable> {
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>?,
            isFirstResource: Boolean
        ): Boolean {
            TaskExecutor.execute(
                2,
                LogoTimeoutRunnable()
            )
            return false
        }

        override fun onResourceReady(
            resource: Drawable?,
            model: Any?,
            target: Target<Drawable>?,
            dataSource: DataSource?,
            isFirstResource: Boolean
        ): Boolean {
            TaskExecutor.execute(
                2,
                SplashLogoRunnable(this,  resource)
            )
            return false
        }

        /**
         * Removes the pending delayed launch from the logo and launches the open source right
         * away, unless the view or the activity is already gone.
         */
        private inner class LogoTimeoutRunnable: Runnable {
            override fun run() {
                if (fragment.contentView == null) {
                    return
                }
                if (fragment.activity == null) {
                    return
                }
                fragment.ivAppLogo?.removeCallbacks(runnable)
                fragment.vm().openSource?.launch(fragment.requireActivity())
            }
        }
    }

    /** What the guide step needs once the first guide image is preloaded: the host, the source, the timeout job. */
    class PreloadGuideImage(val fragment: SplashFragment, val from: String, val event: Job) {
        class PreloadCallback(val guideImage: PreloadGuideImage)
    }

    companion object {
        /**
         * Preference key for the first-tips flag. initView reads it and
         * showMissingPermissionDialog writes it.
         */
        private const val MIS_FIRST_TIPS_KEY = "mIsFirstTips"
    }
}
