/*
 * Drives a checklist screen that shows one row for each permission or system switch the current
 * guide type still needs, lets the user act on each row, and hands off to the detail page once
 * every shown row is satisfied. updateSettingLayoutShow picks the visible rows from the type given
 * by onPermissionSettingTypeListener. checkPermissionState then refreshes only visible rows, and
 * isEnabledAll combines the checks of those same rows, so the show step must run first. Row
 * buttons start permission requests or system screens and put a spinner in their place; each
 * switch row also posts a 7-second task that brings the button back if nothing changed. While the
 * fragment is resumed, a one-second polling task re-checks the rows and calls enterDetailPage once
 * all of them pass, and onDestroy tells the listener if the user leaves before that.
 */
package com.elvino.setting.guide.ui

import android.Manifest
import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.veltetor.videoplaymd.R
import com.elvino.hotspot.controller.HotspotFacade
import com.elvino.setting.guide.controller.GuideFacade
import com.elvino.setting.guide.helper.GpsStateMonitor
import com.elvino.setting.guide.helper.WifiStateMonitor
import com.elvino.setting.guide.manager.PermissionManager
import com.elvino.setting.guide.utils.PermissionUtils
import com.elvino.setting.guide.utils.GuideTypeUtils.isCloseHotspotNeeded
import com.elvino.setting.guide.utils.GuideTypeUtils.isInviteReceiveType
import com.elvino.setting.guide.utils.GuideTypeUtils.isInviteSenderType as isInviteSendType
import com.elvino.setting.guide.utils.GuideTypeUtils.isLocationNeeded
import com.elvino.setting.guide.utils.GuideTypeUtils.isOpenHotspotNeeded
import com.elvino.setting.guide.utils.GuideTypeUtils.isReceiveType
import com.elvino.setting.guide.utils.GuideTypeUtils.isSenderType as isSendType
import com.elvino.setting.guide.utils.GuideTypeUtils.isSystemSettingNeeded
import com.elvino.setting.guide.utils.GuideTypeUtils.isSenderCategory as isWlanNeeded

/**
 * 【描述】
 *      权限引导详情页界面
 *
 */
internal class PermissionSettingGuideFragment : Fragment(R.layout.pp) {


    /**
     * Receives the screen's outcomes: close click, empty type, all enabled, entering the detail
     * page, hotspot click and leaving early. Every call is null-safe, so with no listener these
     * events are dropped.
     */
    var onPermissionSettingGuideListener: PermissionSettingGuideListener? = null
    /**
     * Supplies the guide type and state; when null, getCurrentType falls back to "TYPE_SENDER" and
     * getCurrentState to "STATE_NORMAL".
     */
    var onPermissionSettingTypeListener: PermissionSettingTypeListener? = null

    /**
     * Snapshot of isEnabledAll() taken in onDestroyView while the view still exists. onDestroy
     * reads this instead of calling isEnabledAll(), which would find no view there and return
     * true.
     */
    private var isEnabledAll = false
    /**
     * Set when the fragment is constructed and again in onCreate; passed unchanged to
     * onOpenHotspotClick and onLeaveWithoutEnabled as the start of this visit.
     */
    private var startTime = SystemClock.elapsedRealtime()

    private fun getCurrentState(): String {
        return onPermissionSettingTypeListener?.getState() ?: "STATE_NORMAL"
    }

    companion object

    // SD存储
    private val permissionSDCardLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { result ->

        val requestPermissionResult = PermissionUtils.getPermissionResult(
            requireActivity(),
            permissionArraySDCard,
            result
        )
        // 结果序号为 1、2 时恢复按钮，序号为 2 时再跳转到应用详情设置页
        when (requestPermissionResult.ordinal) {
            // Ordinal 1 only restores the request button. For any ordinal other than 1 or 2 the
            // spinner and button are left alone here, and checkPermissionState later sets them
            // from the granted state on resume or at the next poll.
            1 -> {
                view?.findViewById<ContentLoadingProgressBar>(R.id.aop)?.visibility = View.INVISIBLE
                view?.findViewById<AppCompatTextView>(R.id.aor)?.visibility = View.VISIBLE
            }

            // Ordinal 2 also calls requestWriteSettings with appDetailSettingLauncher, whose
            // result is ignored; the row refreshes when this fragment resumes.
            2 -> {
                view?.findViewById<ContentLoadingProgressBar>(R.id.aop)?.visibility = View.INVISIBLE
                view?.findViewById<AppCompatTextView>(R.id.aor)?.visibility = View.VISIBLE
                GuideFacade.guideDelegate.requestWriteSettings(appDetailSettingLauncher)
            }
        }

    }

    // 定位信息
    private val permissionLocationLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { result ->

        val requestPermissionResult = PermissionUtils.getPermissionResult(
            requireActivity(),
            permissionArrayLocation,
            result
        )

        // Same ordinal handling as the storage callback, applied to the location row's spinner aoi
        // and button aok.
        when (requestPermissionResult.ordinal) {
            1 -> {
                view?.findViewById<ContentLoadingProgressBar>(R.id.aoi)?.visibility = View.INVISIBLE
                view?.findViewById<AppCompatTextView>(R.id.aok)?.visibility = View.VISIBLE
            }

            2 -> {
                view?.findViewById<ContentLoadingProgressBar>(R.id.aoi)?.visibility = View.INVISIBLE
                view?.findViewById<AppCompatTextView>(R.id.aok)?.visibility = View.VISIBLE
                GuideFacade.guideDelegate.requestWriteSettings(appDetailSettingLauncher)
            }
        }
    }


    // 相机
    private val permissionCameraLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { result ->

        val requestPermissionResult = PermissionUtils.getPermissionResult(
            requireActivity(),
            permissionArrayCamera,
            result
        )
        // Same ordinal handling, applied to the camera row's spinner ao5 and button ao7.
        when (requestPermissionResult.ordinal) {
            1 -> {
                view?.findViewById<ContentLoadingProgressBar>(R.id.ao5)?.visibility = View.INVISIBLE
                view?.findViewById<AppCompatTextView>(R.id.ao7)?.visibility = View.VISIBLE
            }

            2 -> {
                view?.findViewById<ContentLoadingProgressBar>(R.id.ao5)?.visibility = View.INVISIBLE
                view?.findViewById<AppCompatTextView>(R.id.ao7)?.visibility = View.VISIBLE
                GuideFacade.guideDelegate.requestWriteSettings(appDetailSettingLauncher)
            }
        }
    }

    // region 定义需要的权限
    @SuppressLint("InlinedApi")
    private val permissionArraySDCard = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    /**
     * These arrays are declared after the launchers but are read only inside the request methods
     * and the launcher callbacks, which run long after construction, so they are initialised by
     * then.
     */
    @SuppressLint("InlinedApi")
    private val permissionArrayLocation: Array<String> = arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION
    )

    private val permissionArrayCamera = arrayOf(
        Manifest.permission.CAMERA
    )


    // region 定义拉起弹窗回调
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * A single shared instance, so removeCallbacks in onResume, onPause and inside the task itself
     * always cancels the same pending post.
     */
    private val checkPermissionStateTask = CheckPermissionStateTask()
    /**
     * registerForActivityResult must be called before the fragment is created, which is why every
     * launcher is a property initialiser. These StartActivityForResult launchers ignore their
     * results and rely on onResume to refresh the rows.
     */
    private val wifiLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        EmptyResultCallback.WIFI_RESULT
    )
    private val locationLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        EmptyResultCallback.LOCATION_RESULT
    )
    private val writeSettingLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        EmptyResultCallback.WRITE_SETTING_RESULT
    )
    private val hotspotLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        EmptyResultCallback.HOTSPOT_RESULT
    )
    private val appDetailSettingLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        EmptyResultCallback.APP_DETAIL_RESULT
    )
    /**
     * Row visibility flags; updateSettingLayoutShow turns each true flag into VISIBLE and each
     * false one into GONE for its row layout.
     */
    private var isShowSDCardPermission = false
    private var isShowLocationPermission = false
    private var isShowCameraPermission = false
    private var isShowOpenBluetooth = false
    private var isShowOpenWLAN = false
    private var isShowOpenHotspot = false
    private var isShowCloseHotspot = false
    private var isShowSystemSetting = false
    private var isShowOpenLocation = false
    /**
     * Timeout runnables posted 7000 ms after a switch button is tapped. They are kept as fields so
     * that a repeat tap and onDestroyView can remove the pending post.
     */
    private val clickBluetoothOpenLoadTask = BluetoothOpenLoadTask()
    private val clickWLANOpenLoadTask = WlanOpenLoadTask()
    private val clickOpenHotspotLoadTask = OpenHotspotLoadTask()
    private val clickCloseHotspotLoadTask = CloseHotspotLoadTask()


    /**
     * Monitors registered in onViewCreated and unregistered in onDestroyView; initLiveData
     * observes their enabledState.
     */
    private val networkChangeHelper = WifiStateMonitor()
    private val locationChangeHelper = GpsStateMonitor()

    // region 定义生命周期回调
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Measured from onCreate rather than from construction; elapsedRealtime counts time since
        // boot, so wall-clock changes do not affect it.
        startTime = SystemClock.elapsedRealtime()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initData must run first, because it sets the row visibility that isEnabledAll below
        // depends on; listeners and observers are attached after that.
        initData()
        initListener()
        initLiveData()

        networkChangeHelper.register()
        locationChangeHelper.register()

        // A blank type hands control to onEmptyType and skips the immediate check. With no type
        // listener the type is "TYPE_SENDER", never blank.
        if (getCurrentType().isBlank()) {
            onPermissionSettingGuideListener?.onEmptyType()
        } else {
            // When every visible row already passes, the detail page is entered at once without
            // waiting for the poll.
            if (isEnabledAll()) {
                enterDetailPage()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Refresh right away, because the result launchers ignore their results and returning from
        // a settings screen resumes this fragment. Then start the one-second poll, removing any
        // pending post first so that only one chain runs.
        checkPermissionState()
        mainHandler.removeCallbacks(checkPermissionStateTask)
        mainHandler.postDelayed(checkPermissionStateTask, 1000)
    }

    override fun onPause() {
        super.onPause()
        // Stops the poll while paused; onResume restarts it.
        mainHandler.removeCallbacks(checkPermissionStateTask)
    }

    override fun onDestroyView() {
        // Captured before super.onDestroyView, while view still returns the layout that
        // isEnabledAll inspects.
        isEnabledAll = isEnabledAll()
        // Cancels pending 7-second timeouts so none runs against a destroyed view; each one also
        // returns early when its button is missing. The poll was already removed in onPause.
        mainHandler.removeCallbacks(clickBluetoothOpenLoadTask)
        mainHandler.removeCallbacks(clickCloseHotspotLoadTask)
        mainHandler.removeCallbacks(clickOpenHotspotLoadTask)
        mainHandler.removeCallbacks(clickWLANOpenLoadTask)
        networkChangeHelper.unregister()
        locationChangeHelper.unregister()
        // Clearing the values means a later view that observes these monitors again first receives
        // null, which the observers in initLiveData skip, instead of the last old state.
        networkChangeHelper.enabledState.value = null
        locationChangeHelper.enabledState.value = null
        super.onDestroyView()
    }


    override fun onDestroy() {
        // Reports leaving only if some visible row still failed when the view was destroyed.
        if (!isEnabledAll) {
            onPermissionSettingGuideListener?.onLeaveWithoutEnabled(startTime)
        }
        super.onDestroy()
    }

    // region 定义相关方法
    private fun requestSDCardPermission() {
        permissionSDCardLauncher.launch(permissionArraySDCard)
    }

    private fun requestLocationPermission() {
        permissionLocationLauncher.launch(permissionArrayLocation)
    }

    private fun requestCameraPermission() {
        permissionCameraLauncher.launch(permissionArrayCamera)
    }


    /**
     * The order matters: updateSettingLayoutShow decides which rows are visible, and
     * checkPermissionState refreshes only visible rows.
     */
    private fun initData() {
        // 1. 重置UI相关信息
        view?.findViewById<AppCompatTextView>(R.id.a6r)?.apply {
            text = getString(R.string.ab9)
        }
        view?.findViewById<ConstraintLayout>(R.id.a6z)?.apply {
            setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.jc))
        }

        // 2. 处理wifi相关逻辑
        if (GuideFacade.instance.isPreOreo() && getCurrentType() != "TYPE_INVITE_INSTALL_APK_RECEIVE") {
            // On pre-Oreo devices, every type except "TYPE_INVITE_INSTALL_APK_RECEIVE" calls
            // setWifiEnabled2(false) each time the view is set up.
            GuideFacade.instance.setWifiEnabled2(false)
        }

        // 3. 更新当前的UI相关和引导页状态信息信息
        updateTitleContent()
        updateSettingLayoutShow()
        checkPermissionState()
    }


    /**
     * Each action button starts its request and replaces itself with a spinner. Switch rows also
     * post a 7000 ms timeout that restores the button if the target state was not reached,
     * removing any earlier post so that repeated taps restart the timer.
     */
    private fun initListener() {

        view?.findViewById<AppCompatImageView>(R.id.af3)?.setOnClickListener {
            onPermissionSettingGuideListener?.onCloseClick()
        }

        // 1. SD存储权限
        view?.findViewById<AppCompatTextView>(R.id.aor)?.setOnClickListener {
            // The spinner is shown after the request is launched; the permission callback or
            // checkPermissionState later restores the button or marks the row done.
            requestSDCardPermission()
            view?.findViewById<ContentLoadingProgressBar>(R.id.aop)?.visibility = View.VISIBLE
            view?.findViewById<AppCompatTextView>(R.id.aor)?.visibility = View.INVISIBLE
        }
        view?.findViewById<AppCompatTextView>(R.id.aok)?.setOnClickListener {
            requestLocationPermission()
            view?.findViewById<ContentLoadingProgressBar>(R.id.aoi)?.visibility = View.VISIBLE
            view?.findViewById<AppCompatTextView>(R.id.aok)?.visibility = View.INVISIBLE
        }
        view?.findViewById<AppCompatTextView>(R.id.ao7)?.setOnClickListener {
            requestCameraPermission()
            view?.findViewById<ContentLoadingProgressBar>(R.id.ao5)?.visibility = View.VISIBLE
            view?.findViewById<AppCompatTextView>(R.id.ao7)?.visibility = View.INVISIBLE
        }

        view?.findViewById<AppCompatTextView>(R.id.afo)?.setOnClickListener {
            // The afj row's button calls setHotspotEnabled(true) and uses
            // clickBluetoothOpenLoadTask as its timeout; checkPermissionState judges this row by
            // hasPermission().
            GuideFacade.instance.setHotspotEnabled(true)
            view?.findViewById<ContentLoadingProgressBar>(R.id.afn)?.visibility = View.VISIBLE
            view?.findViewById<AppCompatTextView>(R.id.afo)?.visibility = View.INVISIBLE
            mainHandler.removeCallbacks(clickBluetoothOpenLoadTask)
            mainHandler.postDelayed(clickBluetoothOpenLoadTask, 7000)
        }

        view?.findViewById<AppCompatTextView>(R.id.aul)?.setOnClickListener {
            // Passes wifiLauncher, whose result is ignored; WlanOpenLoadTask and the poll judge
            // success by isAvailable().
            GuideFacade.instance.requestHotspot(true, wifiLauncher)
            view?.findViewById<ContentLoadingProgressBar>(R.id.auk)?.visibility = View.VISIBLE
            view?.findViewById<AppCompatTextView>(R.id.aul)?.visibility = View.INVISIBLE
            mainHandler.removeCallbacks(clickWLANOpenLoadTask)
            mainHandler.postDelayed(clickWLANOpenLoadTask, 7000)
        }

        view?.findViewById<AppCompatTextView>(R.id.amy)?.setOnClickListener {
            // The location switch has no spinner; its row updates from isLegacy() on resume or at
            // the next poll.
            GuideFacade.instance.requestLocation(locationLauncher)
        }

        view?.findViewById<AppCompatTextView>(R.id.aut)?.setOnClickListener {
            // The write-settings row also has no spinner or timeout; its state comes from
            // canWriteSettings().
            GuideFacade.guideDelegate.launchSettings(writeSettingLauncher)
        }

        view?.findViewById<AppCompatTextView>(R.id.agp)?.setOnClickListener {
            // On the close-hotspot row, success means isSupported() turns false, the reverse of
            // the open rows.
            GuideFacade.guideDelegate.requestPanelPermission(hotspotLauncher)
            view?.findViewById<ContentLoadingProgressBar>(R.id.ago)?.visibility = View.VISIBLE
            view?.findViewById<AppCompatTextView>(R.id.agp)?.visibility = View.INVISIBLE
            mainHandler.removeCallbacks(clickCloseHotspotLoadTask)
            mainHandler.postDelayed(clickCloseHotspotLoadTask, 7000)
        }

        view?.findViewById<AppCompatTextView>(R.id.aob)?.setOnClickListener {
            val hotspotConfig = HotspotFacade.getActiveConfig()
            // 准备创建一个热点
            GuideFacade.instance.configure(hotspotConfig)
            GuideFacade.guideDelegate.requestPanelPermission(hotspotLauncher)
            // Unlike the other rows, this spinner uses show(), which in ContentLoadingProgressBar
            // can delay its appearance briefly. checkPermissionState hides it with hide() once
            // isSupported() is true.
            view?.findViewById<ContentLoadingProgressBar>(R.id.aoc)?.show()
            view?.findViewById<AppCompatTextView>(R.id.aob)?.visibility = View.INVISIBLE
            mainHandler.removeCallbacks(clickOpenHotspotLoadTask)
            mainHandler.postDelayed(clickOpenHotspotLoadTask, 7000)
            // Reported after the request and timer are set up, together with the startTime of this
            // visit.
            onPermissionSettingGuideListener?.onOpenHotspotClick(startTime)
        }


    }


    /**
     * The observers act only on a false value: they force the WLAN or location row back to VISIBLE
     * when that switch turns off while the type needs it. True values are left to the poll, and
     * null is skipped.
     */
    private fun initLiveData() {
        networkChangeHelper.enabledState.observe(viewLifecycleOwner) { wifiEnable ->
            wifiEnable?.let {
                if (!wifiEnable) {
                    // The WLAN row is re-shown only while isSupported() is false.
                    if (isWlanNeeded(getCurrentType()) && !GuideFacade.instance.isSupported()) {
                        view?.findViewById<ConstraintLayout>(R.id.aug)?.visibility = View.VISIBLE
                    }
                }
            }
        }
        locationChangeHelper.enabledState.observe(viewLifecycleOwner) { enable ->
            enable?.let {
                if (!enable) {
                    if (isLocationNeeded(getCurrentType())) {
                        view?.findViewById<ConstraintLayout>(R.id.amu)?.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    /**
     * Recomputes every row flag from the current type and live state and applies them. Rows
     * already satisfied become GONE, so isEnabledAll and checkPermissionState ignore them unless
     * an observer shows them again.
     */
    private fun updateSettingLayoutShow() {
        // 获取各个新的状态
        val isEnableHotspot = if (isReceiveType(getCurrentType())) {
            // Receive types read the hotspot state from isSupported(), other types from
            // HotspotFacade.isEnabled(). Example: a receive type whose isSupported() is true gets
            // isShowOpenHotspot false and, if the type needs closing, isShowCloseHotspot true.
            GuideFacade.instance.isSupported()
        } else {
            HotspotFacade.isEnabled()
        }
        val isEnableWriteSetting = GuideFacade.instance.canWriteSettings()
        val isEnableWlan = GuideFacade.instance.isAvailable()
        val isEnableLocation = GuideFacade.instance.isLegacy()
        // region 权限系列
        isShowSDCardPermission = !PermissionManager.isSdcardGranted()
        isShowLocationPermission = !PermissionManager.isLocationGranted()
        // region 是否展示权限之外的引导页
        isShowOpenHotspot = isOpenHotspotNeeded(getCurrentType()) && !isEnableHotspot
        isShowCloseHotspot = isCloseHotspotNeeded(getCurrentType()) && isEnableHotspot
        isShowSystemSetting = isSystemSettingNeeded(getCurrentType()) && !isEnableWriteSetting
        isShowOpenWLAN = isWlanNeeded(getCurrentType()) && !isEnableWlan
        isShowOpenLocation = isLocationNeeded(getCurrentType()) && !isEnableLocation

        view?.findViewById<ConstraintLayout>(R.id.aol)?.visibility =
            if (isShowSDCardPermission) View.VISIBLE else View.GONE
        view?.findViewById<ConstraintLayout>(R.id.aoe)?.visibility =
            if (isShowLocationPermission) View.VISIBLE else View.GONE
        view?.findViewById<ConstraintLayout>(R.id.ao1)?.visibility =
            if (isShowCameraPermission) View.VISIBLE else View.GONE
        view?.findViewById<ConstraintLayout>(R.id.ao8)?.visibility =
            if (isShowOpenHotspot && !isEnableHotspot) View.VISIBLE else View.GONE
        view?.findViewById<ConstraintLayout>(R.id.agk)?.visibility =
            if (isShowCloseHotspot) View.VISIBLE else View.GONE
        view?.findViewById<ConstraintLayout>(R.id.aup)?.visibility =
            if (isShowSystemSetting) View.VISIBLE else View.GONE
        view?.findViewById<ConstraintLayout>(R.id.afj)?.visibility =
            if (isShowOpenBluetooth) View.VISIBLE else View.GONE
        view?.findViewById<ConstraintLayout>(R.id.aug)?.visibility =
            if (isShowOpenWLAN) View.VISIBLE else View.GONE
        view?.findViewById<ConstraintLayout>(R.id.amu)?.visibility =
            if (isShowOpenLocation) View.VISIBLE else View.GONE


        // isShowCloseHotspot can be true only when isEnableHotspot is true, so whenever both flags
        // hold this step leaves the WLAN row GONE.
        if (isShowOpenWLAN) {
            if (isShowCloseHotspot) {
                view?.findViewById<ConstraintLayout>(R.id.aug)?.visibility =
                    if (isEnableHotspot) View.GONE else View.VISIBLE
            }
        }
    }

    private fun updateTitleContent() {
        // Send and invite-send types get R.string.aba; every other type, blank included, gets
        // R.string.ab_.
        val title = when {
            isSendType(getCurrentType()) || isInviteSendType(getCurrentType()) -> getString(R.string.aba)

            isReceiveType(getCurrentType()) -> getString(R.string.ab_)

            isInviteReceiveType(getCurrentType()) -> getString(R.string.ab_)

            else -> getString(R.string.ab_)
        }
        view?.findViewById<AppCompatTextView>(R.id.ar1)?.text = title
    }

    fun checkPermissionState() {
        // Returns when the view is null or the layout has no aup. Each block below touches only
        // rows that are VISIBLE, so rows hidden by updateSettingLayoutShow are skipped, except the
        // WLAN row that the close-hotspot block may set.
        if (view?.findViewById<ConstraintLayout>(R.id.aup) == null) return

        // 对布局进行更新检测
        if (view?.findViewById<ConstraintLayout>(R.id.aol)?.visibility == View.VISIBLE) {
            // When granted, the spinner is GONE, the request button INVISIBLE and the check icon
            // aoo VISIBLE. When not granted, the button is VISIBLE and the icon hidden, while the
            // spinner is left as it is.
            val isGrantedStoragePermission = PermissionManager.isSdcardGranted()
            if (isGrantedStoragePermission) {
                view?.findViewById<ContentLoadingProgressBar>(R.id.aop)?.visibility = View.GONE
            }
            view?.findViewById<AppCompatTextView>(R.id.aor)?.visibility =
                if (isGrantedStoragePermission) View.INVISIBLE else View.VISIBLE
            view?.findViewById<AppCompatImageView>(R.id.aoo)?.visibility =
                if (isGrantedStoragePermission) View.VISIBLE else View.INVISIBLE
        }

        if (view?.findViewById<ConstraintLayout>(R.id.aoe)?.visibility == View.VISIBLE) {
            // Same pattern for location, using aoi, aok and aoh.
            val isGrantedLocationPermission = PermissionManager.isLocationGranted()
            if (isGrantedLocationPermission) {
                view?.findViewById<ContentLoadingProgressBar>(R.id.aoi)?.visibility = View.GONE
            }
            view?.findViewById<AppCompatTextView>(R.id.aok)?.visibility =
                if (isGrantedLocationPermission) View.INVISIBLE else View.VISIBLE
            view?.findViewById<AppCompatImageView>(R.id.aoh)?.visibility =
                if (isGrantedLocationPermission) View.VISIBLE else View.INVISIBLE
        }

        if (view?.findViewById<ConstraintLayout>(R.id.ao1)?.visibility == View.VISIBLE) {
            // Same pattern for camera, using ao5, ao7 and ao4.
            val isGrantedCameraPermission = PermissionManager.isCameraGranted()
            if (isGrantedCameraPermission) {
                view?.findViewById<ContentLoadingProgressBar>(R.id.ao5)?.visibility = View.GONE
            }
            view?.findViewById<AppCompatTextView>(R.id.ao7)?.visibility =
                if (isGrantedCameraPermission) View.INVISIBLE else View.VISIBLE
            view?.findViewById<AppCompatImageView>(R.id.ao4)?.visibility =
                if (isGrantedCameraPermission) View.VISIBLE else View.INVISIBLE
        }


        if (view?.findViewById<ConstraintLayout>(R.id.aup)?.visibility == View.VISIBLE) {
            // No spinner here; the icon and the button simply follow canWriteSettings().
            val isGrantedWriteSetting = GuideFacade.instance.canWriteSettings()
            view?.findViewById<AppCompatImageView>(R.id.aus)?.visibility =
                if (isGrantedWriteSetting) View.VISIBLE else View.INVISIBLE
            view?.findViewById<AppCompatTextView>(R.id.aut)?.visibility =
                if (isGrantedWriteSetting) View.INVISIBLE else View.VISIBLE
        }

        if (view?.findViewById<ConstraintLayout>(R.id.afj)?.visibility == View.VISIBLE) {
            val isEnabledBluetooth = GuideFacade.instance.hasPermission()
            if (isEnabledBluetooth) {
                view?.findViewById<ContentLoadingProgressBar>(R.id.afn)?.visibility = View.GONE
            }
            view?.findViewById<AppCompatImageView>(R.id.afm)?.visibility =
                if (isEnabledBluetooth) View.VISIBLE else View.INVISIBLE
            // The button stays hidden while the spinner is still VISIBLE, so a running 7-second
            // wait is not interrupted; BluetoothOpenLoadTask brings the button back if nothing
            // changed.
            view?.findViewById<AppCompatTextView>(R.id.afo)?.visibility =
                if (isEnabledBluetooth || view?.findViewById<ContentLoadingProgressBar>(R.id.afn)?.visibility == View.VISIBLE) View.INVISIBLE else View.VISIBLE
        }

        if (view?.findViewById<ConstraintLayout>(R.id.amu)?.visibility == View.VISIBLE) {
            val isEnableLocation = GuideFacade.instance.isLegacy()
            view?.findViewById<AppCompatImageView>(R.id.amx)?.visibility =
                if (isEnableLocation) View.VISIBLE else View.INVISIBLE
            view?.findViewById<AppCompatTextView>(R.id.amy)?.visibility =
                if (isEnableLocation) View.INVISIBLE else View.VISIBLE
        }

        // 关闭个人热点
        if (view?.findViewById<ConstraintLayout>(R.id.agk)?.visibility == View.VISIBLE) {
            // Inverse logic: this row passes when isSupported() is false. The icon agn shows when
            // it is false, and the button shows only while it is true and no spinner is running.
            val isEnableHotspot = GuideFacade.instance.isSupported()
            if (!isEnableHotspot) {
                view?.findViewById<ContentLoadingProgressBar>(R.id.ago)?.visibility = View.GONE
            }
            // Runs before the WLAN block below so that block sees the updated aug visibility. For
            // WLAN types, the WLAN row is hidden while the hotspot is still on and shown once it
            // is off.
            if (isWlanNeeded(getCurrentType())) {
                view?.findViewById<ConstraintLayout>(R.id.aug)?.visibility =
                    if (isEnableHotspot) View.GONE else View.VISIBLE
            }
            view?.findViewById<AppCompatImageView>(R.id.agn)?.visibility =
                if (isEnableHotspot) View.INVISIBLE else View.VISIBLE

            view?.findViewById<AppCompatTextView>(R.id.agp)?.visibility =
                if (isEnableHotspot) {
                    // 关闭动画是否正在播放
                    if (view?.findViewById<ContentLoadingProgressBar>(R.id.ago)?.visibility == View.VISIBLE) {
                        View.INVISIBLE
                    } else {
                        View.VISIBLE
                    }
                } else {
                    View.INVISIBLE
                }
            // The label text is reset on every refresh.
            view?.findViewById<AppCompatTextView>(R.id.agq)?.text = getString(R.string.aat)
        }

        if (view?.findViewById<ConstraintLayout>(R.id.aug)?.visibility == View.VISIBLE) {
            // Example: with isAvailable() false and spinner auk VISIBLE after a tap, the icon and
            // the button both stay INVISIBLE until WlanOpenLoadTask hides the spinner.
            val isEnableWlan = GuideFacade.instance.isAvailable()
            if (isEnableWlan) {
                view?.findViewById<ContentLoadingProgressBar>(R.id.auk)?.visibility = View.GONE
            }
            view?.findViewById<AppCompatImageView>(R.id.auj)?.visibility =
                if (isEnableWlan) View.VISIBLE else View.INVISIBLE
            view?.findViewById<AppCompatTextView>(R.id.aul)?.visibility =
                if (isEnableWlan || view?.findViewById<ContentLoadingProgressBar>(R.id.auk)?.visibility == View.VISIBLE) View.INVISIBLE else View.VISIBLE
        }

        // 开启个人热点
        if (view?.findViewById<ConstraintLayout>(R.id.ao8)?.visibility == View.VISIBLE) {
            val isEnableHotspot = GuideFacade.instance.isSupported()
            // When isSupported() is true, the spinner is hidden with hide(), matching the show()
            // used on tap.
            if (isEnableHotspot) {
                view?.findViewById<ContentLoadingProgressBar>(R.id.aoc)?.hide()
            }
            view?.findViewById<AppCompatImageView>(R.id.aoa)?.visibility =
                if (isEnableHotspot) View.VISIBLE else View.INVISIBLE
            view?.findViewById<AppCompatTextView>(R.id.aob)?.visibility =
                if (isEnableHotspot || view?.findViewById<ContentLoadingProgressBar>(R.id.aoc)?.visibility == View.VISIBLE) View.INVISIBLE else View.VISIBLE
            view?.findViewById<AppCompatTextView>(R.id.aod)?.text = getString(R.string.ab1)
        }

    }


    /**
     * Combines the checks of each visible row with AND; hidden rows count as passed, so with no
     * view or no visible rows the result is true. Example: with only aol and agk visible, storage
     * granted and isSupported() true, the result is true && !true = false.
     */
    fun isEnabledAll(): Boolean {
        var result = true

        if (view?.findViewById<ConstraintLayout>(R.id.aol)?.visibility == View.VISIBLE) {
            result = PermissionManager.isSdcardGranted()
        }
        if (view?.findViewById<ConstraintLayout>(R.id.aoe)?.visibility == View.VISIBLE) {
            val isGrantedLocationPermission = PermissionManager.isLocationGranted()
            result = result && isGrantedLocationPermission
        }
        if (view?.findViewById<ConstraintLayout>(R.id.ao1)?.visibility == View.VISIBLE) {
            val isGrantedCameraPermission = PermissionManager.isCameraGranted()
            result = result && isGrantedCameraPermission
        }
        if (view?.findViewById<ConstraintLayout>(R.id.afj)?.visibility == View.VISIBLE) {
            result = result && GuideFacade.instance.hasPermission()
        }
        if (view?.findViewById<ConstraintLayout>(R.id.amu)?.visibility == View.VISIBLE) {
            result = result && GuideFacade.instance.isLegacy()
        }
        if (view?.findViewById<ConstraintLayout>(R.id.aug)?.visibility == View.VISIBLE) {
            result = result && GuideFacade.instance.isAvailable()
        }

        // 第二区间的引导页
        if (view?.findViewById<ConstraintLayout>(R.id.aup)?.visibility == View.VISIBLE) {
            result = result && GuideFacade.instance.canWriteSettings()
        }
        // 关闭个人热点、开启个人热点
        if (view?.findViewById<ConstraintLayout>(R.id.agk)?.visibility == View.VISIBLE) {
            val isEnableHotspot = GuideFacade.instance.isSupported()
            // The close-hotspot row passes only when isSupported() is false, while the
            // open-hotspot row below needs it to be true.
            result = result && !isEnableHotspot
        }
        if (view?.findViewById<ConstraintLayout>(R.id.ao8)?.visibility == View.VISIBLE) {
            val isEnableHotspot = GuideFacade.instance.isSupported()
            result = result && isEnableHotspot
        }

        return result
    }


    private fun getCurrentType(): String {
        // Falls back to "TYPE_SENDER" when no type listener is set.
        return onPermissionSettingTypeListener?.getType() ?: "TYPE_SENDER"
    }

    fun enterDetailPage() {
        // Called from onViewCreated and from the poll; it forwards to onEnterDetailPage and keeps
        // no state of its own.
        onPermissionSettingGuideListener?.onEnterDetailPage()
    }

    /**
     * Result sink for the StartActivityForResult launchers. Results are dropped because the rows
     * refresh from live state in onResume and in the poll.
     */
    internal class EmptyResultCallback : ActivityResultCallback<ActivityResult> {
        override fun onActivityResult(result: ActivityResult) {
            // 不处理返回
        }

        /**
         * Five separate instances, one for each launcher, all doing nothing.
         */
        companion object {
            val WIFI_RESULT: EmptyResultCallback = EmptyResultCallback()
            val LOCATION_RESULT: EmptyResultCallback = EmptyResultCallback()
            val WRITE_SETTING_RESULT: EmptyResultCallback = EmptyResultCallback()
            val HOTSPOT_RESULT: EmptyResultCallback = EmptyResultCallback()
            val APP_DETAIL_RESULT: EmptyResultCallback = EmptyResultCallback()
        }
    }


    /**
     * 创建拉起蓝牙的任务。
     */
    private inner class BluetoothOpenLoadTask : Runnable {
        // 隐藏加载进度，未开启时重新显示按钮
        override fun run() {
            // Returns if the view or the button is gone, since this runs 7000 ms after the tap.
            if (view?.findViewById<AppCompatTextView>(R.id.afo) == null) return
            val p = view?.findViewById<ContentLoadingProgressBar>(R.id.afn)
            // The spinner is always hidden on timeout. The button returns only if hasPermission()
            // is still false, so on success both stay hidden and checkPermissionState shows the
            // check icon.
            p?.visibility = View.GONE

            val isEnableBluetooth = GuideFacade.instance.hasPermission()
            if (view?.findViewById<AppCompatTextView>(R.id.afo)?.visibility != View.VISIBLE && !isEnableBluetooth) {
                view?.findViewById<AppCompatTextView>(R.id.afo)?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * 创建拉起WLAN的任务。
     */
    private inner class WlanOpenLoadTask : Runnable {
        // 隐藏加载进度，未开启时重新显示按钮
        override fun run() {
            if (view?.findViewById<AppCompatTextView>(R.id.aul) == null) return
            val p = view?.findViewById<ContentLoadingProgressBar>(R.id.auk)
            p?.visibility = View.GONE

            // Same timeout rule for the WLAN row, judged by isAvailable().
            val isEnableWlan = GuideFacade.instance.isAvailable()
            if (view?.findViewById<AppCompatTextView>(R.id.aul)?.visibility != View.VISIBLE && !isEnableWlan) {
                view?.findViewById<AppCompatTextView>(R.id.aul)?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * 创建开启热点的任务。
     */
    private inner class OpenHotspotLoadTask : Runnable {
        // 隐藏加载进度，未开启时重新显示按钮
        override fun run() {
            if (view?.findViewById<AppCompatTextView>(R.id.aob) == null) return
            val p = view?.findViewById<ContentLoadingProgressBar>(R.id.aoc)
            p?.visibility = View.GONE
            // Same rule for the open-hotspot row, judged by isSupported(); here the spinner is set
            // GONE directly instead of through hide().
            val isEnableHotspot = GuideFacade.instance.isSupported()
            if (view?.findViewById<AppCompatTextView>(R.id.aob)?.visibility != View.VISIBLE && !isEnableHotspot) {
                view?.findViewById<AppCompatTextView>(R.id.aob)?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * 创建关闭热点的任务。
     */
    private inner class CloseHotspotLoadTask : Runnable {
        // 隐藏加载进度，仍未关闭时重新显示按钮
        override fun run() {
            if (view?.findViewById<AppCompatTextView>(R.id.agp) == null) return
            val p = view?.findViewById<ContentLoadingProgressBar>(R.id.ago)
            p?.visibility = View.GONE
            // Reverse rule: the button returns only while isSupported() is still true, since
            // success here means the hotspot is off.
            val isEnableHotspot = GuideFacade.instance.isSupported()
            if (view?.findViewById<AppCompatTextView>(R.id.agp)?.visibility != View.VISIBLE && isEnableHotspot) {
                view?.findViewById<AppCompatTextView>(R.id.agp)?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Poll started in onResume and stopped in onPause; it re-posts itself every 1000 ms until
     * isEnabledAll() holds.
     */
    private inner class CheckPermissionStateTask : Runnable {
        // 全部开启后进入详情页，否则每秒重新检查
        override fun run() {
            // When the view is gone or lacks ao8, the whole run is skipped without re-posting,
            // which ends the poll.
            if (view?.findViewById<ConstraintLayout>(R.id.ao8) != null) {
                checkPermissionState()
                if (isEnabledAll()) {
                    // Removing the post before notifying stops any other pending run.
                    // enterDetailPage waits in launchWhenResumed until the fragment is resumed, if
                    // it is not resumed now.
                    mainHandler.removeCallbacks(checkPermissionStateTask)
                    onPermissionSettingGuideListener?.onAllPermissionEnabled()
                    lifecycleScope.launchWhenResumed {
                        enterDetailPage()
                    }
                } else {
                    mainHandler.removeCallbacks(checkPermissionStateTask)
                    // Removing before posting keeps exactly one pending run.
                    mainHandler.postDelayed(checkPermissionStateTask, 1000)
                }
            }
        }
    }

}
