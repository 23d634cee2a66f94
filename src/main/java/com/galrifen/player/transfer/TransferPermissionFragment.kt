/*
 * Guides the user through the device settings and permissions a transfer needs, then navigates
 * onward once they are all satisfied. The "type" argument and the current device state decide
 * which of nine rows are shown. Row visibility is the shared state: updateSettingLayoutShow sets
 * it once in initData, and the two state monitors may later re-show rows. After that,
 * checkPermissionState and isEnabledAll only look at rows that are VISIBLE. Taps hand off to
 * system screens through the activity-result launchers, and a one-second poll that runs only while
 * resumed updates each row and calls enterDetailPage when nothing is left to do.
 */
package com.galrifen.player.transfer

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.ContentLoadingProgressBar
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.veltetor.videoplaymd.R
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.feature.skin.ext.widget.SkinColorPrimaryImageView
import com.galrifen.pl.base.utils.DrawableUtils
import com.galrifen.pl.base.utils.dpToPxInt
import com.galrifen.player.base.BaseTitleFragment
import com.galrifen.player.utils.EventTracker
import com.galrifen.player.utils.ext.navigateSafe
import com.galrifen.skin.content.res.SkinResources
import com.elvino.hotspot.controller.HotspotFacade
import com.elvino.setting.guide.controller.GuideFacade
import com.elvino.setting.guide.helper.GpsStateMonitor
import com.elvino.setting.guide.helper.WifiStateMonitor
import com.elvino.setting.guide.manager.PermissionManager
import com.elvino.setting.guide.utils.GuideTypeUtils
import com.elvino.setting.guide.utils.PermissionUtils

class TransferPermissionFragment : BaseTitleFragment() {

    /**
     * Read once from the "type" argument, with "" as the default. A blank type makes initEvent pop
     * the back stack, and every row rule in updateSettingLayoutShow is chosen by this value.
     */
    val mType by lazy { requireArguments().getString("type", "") }
    /**
     * Event name used for every tracked action and for the result published in onDestroyView.
     * Sender types get one name and every other type gets the other.
     */
    val mAnaActionCode by lazy {
        if (GuideTypeUtils.isSenderType(mType)) "sender_permission_guide" else "receiver_permission_guide"
    }
    private val mState by lazy { requireArguments().getString("state", "") }
    /**
     * Origin passed by the caller. It is sent as "page_from" with every event and with the closing
     * result.
     */
    val mFrom by lazy {
        requireArguments().getString("from", "")
    }

    /**
     * The same array is passed to the launcher and to PermissionUtils.getPermissionResult, so the
     * result check covers exactly the permissions that were requested. The location and camera
     * arrays are used the same way.
     */
    val permissionArraySDCard = arrayOf(
        "android.permission.READ_EXTERNAL_STORAGE",
        "android.permission.WRITE_EXTERNAL_STORAGE"
    )

    val permissionArrayLocation = arrayOf(
        "android.permission.ACCESS_FINE_LOCATION",
        "android.permission.ACCESS_COARSE_LOCATION"
    )

    val permissionArrayCamera = arrayOf(
        "android.permission.CAMERA"
    )

    /**
     * Written only by updateSettingLayoutShow and used there to set row visibility. After that,
     * the rows' visibility is the value the other methods read, not these flags.
     */
    private var isShowSDCardPermission = false
    private var isShowLocationPermission = false
    private var isShowCameraPermission = false
    private var isShowSystemSetting = false
    private var isShowOpenBluetooth = false
    private var isShowCloseHotspot = false
    private var isShowOpenHotspot = false
    private var isShowOpenWLAN = false
    private var isShowOpenLocation = false
    private var isEnabledAll = false

    /**
     * Registered as a field initializer, because the Activity Result API requires registration
     * before the fragment is started. Ordinal 1 swaps the spinner aop back to the clickable text
     * aor. Ordinal 2 does the same and then calls requestWriteSettings with
     * appDetailSettingLauncher. Any other ordinal leaves the spinner showing until
     * checkPermissionState hides it once the permission is granted.
     */
    private val permissionSDCardLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { status ->
            when (PermissionUtils.getPermissionResult(requireActivity(), permissionArraySDCard, status).ordinal) {
                1 -> {
                    requireView().findViewById<ContentLoadingProgressBar>(R.id.aop).visibility =
                        View.INVISIBLE
                    requireView().findViewById<TextView>(R.id.aor).visibility = View.VISIBLE
                }
                2 -> {
                    requireView().findViewById<ContentLoadingProgressBar>(R.id.aop).visibility =
                        View.INVISIBLE
                    requireView().findViewById<TextView>(R.id.aor).visibility = View.VISIBLE
                    GuideFacade.guideDelegate.requestWriteSettings(appDetailSettingLauncher)
                }
            }
        }

    /**
     * Same handling as the storage launcher, applied to the location row's spinner aoi and text
     * aok.
     */
    private val permissionLocationLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { status ->
        when (PermissionUtils.getPermissionResult(requireActivity(), permissionArrayLocation, status).ordinal) {
            1 -> {
                requireView().findViewById<ContentLoadingProgressBar>(R.id.aoi).visibility =
                    View.INVISIBLE
                requireView().findViewById<TextView>(R.id.aok).visibility = View.VISIBLE
            }
            2 -> {
                requireView().findViewById<ContentLoadingProgressBar>(R.id.aoi).visibility =
                    View.INVISIBLE
                requireView().findViewById<TextView>(R.id.aok).visibility = View.VISIBLE
                GuideFacade.guideDelegate.requestWriteSettings(appDetailSettingLauncher)
            }
        }
    }

    /**
     * Same handling as the storage launcher, applied to the camera row's spinner ao5 and text ao7.
     */
    private val permissionCameraLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { status ->
        when (PermissionUtils.getPermissionResult(requireActivity(), permissionArrayCamera, status).ordinal) {
            1 -> {
                requireView().findViewById<ContentLoadingProgressBar>(R.id.ao5).visibility =
                    View.INVISIBLE
                requireView().findViewById<TextView>(R.id.ao7).visibility = View.VISIBLE
            }
            2 -> {
                requireView().findViewById<ContentLoadingProgressBar>(R.id.ao5).visibility =
                    View.INVISIBLE
                requireView().findViewById<TextView>(R.id.ao7).visibility = View.VISIBLE
                GuideFacade.guideDelegate.requestWriteSettings(appDetailSettingLauncher)
            }
        }
    }

    /**
     * These launchers have empty callbacks, so their results are not handled here. Changes made on
     * the system screens are picked up by the checkPermissionState call in onResume and by the
     * one-second poll.
     */
    val wifiLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { }
    val locationLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { }
    val writeSettingLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { }
    val hotspotLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { }
    val appDetailSettingLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { }

    /**
     * Registered in initEvent and unregistered in onDestroyView. Their enabledState LiveData feeds
     * the observers in initLiveData.
     */
    private val networkChangeHelper = WifiStateMonitor()
    private val locationChangeHelper = GpsStateMonitor()

    /**
     * Main-looper handler, so the poll and the 7-second tasks all run on the UI thread and can
     * touch views directly.
     */
    private val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }
    /**
     * Runs checkPermissionState, then either stops polling and navigates, or reschedules itself
     * 1000 ms later. Example: the storage row is visible and the permission is still denied, so
     * isEnabledAll is false and the task reposts. Once it is granted, the task stops and
     * enterDetailPage runs when the fragment is resumed. Referring to itself inside the lazy block
     * works because the body only runs later, on the handler.
     */
    private val checkPermissionStateTask: Runnable by lazy {
        Runnable {
            // The task runs only if the open-hotspot row ao8 can be found. If it cannot, the task
            // neither updates rows nor reposts, which ends the polling.
            requireView().findViewById<ConstraintLayout>(R.id.ao8)?.let {
                checkPermissionState()
                if (isEnabledAll()) {
                    // Removing first guarantees that no second copy, for example one posted by
                    // onResume, is still pending when navigation starts.
                    mainHandler.removeCallbacks(checkPermissionStateTask)
                    lifecycleScope.launchWhenResumed { enterDetailPage() }
                } else {
                    mainHandler.removeCallbacks(checkPermissionStateTask)
                    mainHandler.postDelayed(checkPermissionStateTask, 1000)
                }
            }
        }
    }

    /**
     * Posted 7000 ms after the open-hotspot tap. It removes the spinner aoc and shows the text aob
     * again if GuideFacade.instance.isSupported() is still false, so the user can retry after
     * coming back without a change.
     */
    private val clickOpenHotspotLoadTask by lazy {
        Runnable {
            requireView().findViewById<TextView>(R.id.aob)?.let {
                requireView().findViewById<ContentLoadingProgressBar>(R.id.aoc)?.visibility = View.GONE
                val isHotspotOn = GuideFacade.instance.isSupported()
                if (requireView().findViewById<TextView>(R.id.aob).visibility != View.VISIBLE && !isHotspotOn) {
                    requireView().findViewById<TextView>(R.id.aob).visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Mirror of the open-hotspot timeout for the close row. The text agp comes back only while
     * isSupported() is still true.
     */
    private val clickCloseHotspotLoadTask by lazy {
        Runnable {
            requireView().findViewById<TextView>(R.id.agp)?.let {
                requireView().findViewById<ContentLoadingProgressBar>(R.id.ago)?.visibility = View.GONE
                val isHotspotOn = GuideFacade.instance.isSupported()
                if (requireView().findViewById<TextView>(R.id.agp).visibility != View.VISIBLE && isHotspotOn) {
                    requireView().findViewById<TextView>(R.id.agp).visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Timeout for the row that checks GuideFacade.instance.hasPermission(). The text afo returns
     * only while that check is false.
     */
    private val clickBluetoothOpenLoadTask by lazy {
        Runnable {
            requireView().findViewById<TextView>(R.id.afo)?.let {
                requireView().findViewById<ContentLoadingProgressBar>(R.id.afn)?.visibility = View.GONE
                val isBluetoothOn = GuideFacade.instance.hasPermission()
                if (requireView().findViewById<TextView>(R.id.afo).visibility != View.VISIBLE && !isBluetoothOn) {
                    requireView().findViewById<TextView>(R.id.afo).visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Timeout for the WLAN row. The text aul returns only while GuideFacade.instance.isAvailable()
     * is false.
     */
    private val clickWLANOpenLoadTask by lazy {
        Runnable {
            requireView().findViewById<TextView>(R.id.aul)?.let {
                requireView().findViewById<ContentLoadingProgressBar>(R.id.auk)?.visibility = View.GONE
                val isWLANOn = GuideFacade.instance.isAvailable()
                if (requireView().findViewById<TextView>(R.id.aul).visibility != View.VISIBLE && !isWLANOn) {
                    requireView().findViewById<TextView>(R.id.aul).visibility = View.VISIBLE
                }
            }
        }
    }

    override fun getContentLayoutId(): Int {
        return R.layout.n9
    }

    companion object {
        /**
         * 用于创建跳转参数
         */
        fun createArguments(
            type: String,
            state: String = "STATE_NORMAL",
            from: String = "transfer_main"
        ): Bundle {
            return Bundle().apply {
                putString("type", type)
                putString("state", state)
                putString("from", from)
            }
        }
    }

    /**
     * The order matters: checkPermissionState only inspects rows that are already VISIBLE, so
     * updateSettingLayoutShow must run before it. On devices where isPreOreo() is true, every type
     * except TYPE_INVITE_INSTALL_APK_RECEIVE first calls setWifiEnabled2(false).
     */
    override fun initData(savedInstanceState: Bundle?) {
        if (GuideFacade.instance.isPreOreo() && mType != "TYPE_INVITE_INSTALL_APK_RECEIVE") {
            GuideFacade.instance.setWifiEnabled2(false)
        }

        updateTitleContent()
        updateSettingLayoutShow()
        checkPermissionState()
    }

    override fun initEvent() {
        // The "imp" event is logged once per view creation. Each tap handler below logs its own
        // action name, starts its request and then swaps its text for a spinner.
        publishEventPairs("imp")

        // The spinner is cleared again either by the launcher callback (ordinal 1 or 2) or by
        // checkPermissionState once the permission is granted.
        requireView().findViewById<TextView>(R.id.aor).setOnClickListener {
            publishEventPairs("sdcard")
            requestSDCardPermission()
            //隐藏按钮，显示Loading
            requireView().findViewById<ContentLoadingProgressBar>(R.id.aop).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.aor).visibility = View.INVISIBLE
        }

        requireView().findViewById<TextView>(R.id.aok).setOnClickListener {
            publishEventPairs("gps")
            requestLocationPermission()
            //隐藏按钮，显示Loading
            requireView().findViewById<ContentLoadingProgressBar>(R.id.aoi).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.aok).visibility = View.INVISIBLE
        }

        requireView().findViewById<TextView>(R.id.ao7).setOnClickListener {
            publishEventPairs("camera")
            requestCameraPermission()
            //隐藏按钮，显示Loading
            requireView().findViewById<ContentLoadingProgressBar>(R.id.ao5).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.ao7).visibility = View.INVISIBLE
        }

        // This row's tap calls setHotspotEnabled(true). Its completion is judged by
        // hasPermission(), both in the poll and in the 7-second timeout.
        requireView().findViewById<TextView>(R.id.afo).setOnClickListener {
            publishEventPairs("bt")
            GuideFacade.instance.setHotspotEnabled(true)
            //隐藏按钮，显示Loading
            requireView().findViewById<ContentLoadingProgressBar>(R.id.afn).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.afo).visibility = View.INVISIBLE
            // Removing the pending copy before posting restarts the 7-second window on repeated
            // taps instead of stacking several timeouts.
            mainHandler.removeCallbacks(clickBluetoothOpenLoadTask)
            mainHandler.postDelayed(clickBluetoothOpenLoadTask, 7000)
        }

        requireView().findViewById<TextView>(R.id.aul).setOnClickListener {
            publishEventPairs("wlan")
            // While the WLAN spinner is visible, checkPermissionState keeps the text hidden. The
            // text returns only after isAvailable() turns true (it stays hidden) or after the
            // 7-second timeout (shown if still false).
            GuideFacade.instance.requestHotspot(true, wifiLauncher)
            //隐藏按钮，显示Loading
            requireView().findViewById<ContentLoadingProgressBar>(R.id.auk).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.aul).visibility = View.INVISIBLE
            mainHandler.removeCallbacks(clickWLANOpenLoadTask)
            mainHandler.postDelayed(clickWLANOpenLoadTask, 7000)
        }

        // The location-service and write-settings rows show no spinner. Their text and icon change
        // only through the poll.
        requireView().findViewById<TextView>(R.id.amy).setOnClickListener {
            publishEventPairs("location_open")
            GuideFacade.instance.requestLocation(locationLauncher)
        }

        requireView().findViewById<TextView>(R.id.aut).setOnClickListener {
            publishEventPairs("write_setting")
            GuideFacade.guideDelegate.launchSettings(writeSettingLauncher)
        }

        // Done when isSupported() becomes false. The poll then removes the spinner ago and shows
        // the icon agn.
        requireView().findViewById<TextView>(R.id.agp).setOnClickListener {
            publishEventPairs("close_hotspot")
            GuideFacade.guideDelegate.requestPanelPermission(hotspotLauncher)
            //隐藏按钮，显示Loading
            requireView().findViewById<ContentLoadingProgressBar>(R.id.ago).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.agp).visibility = View.INVISIBLE
            mainHandler.removeCallbacks(clickCloseHotspotLoadTask)
            mainHandler.postDelayed(clickCloseHotspotLoadTask, 7000)
        }

        requireView().findViewById<TextView>(R.id.aob).setOnClickListener {
            publishEventPairs("open_hotspot")
            // Passes HotspotFacade's active config before opening the panel. This spinner uses
            // show() and hide() rather than setting visibility directly.
            GuideFacade.instance.configure(HotspotFacade.getActiveConfig())
            GuideFacade.guideDelegate.requestPanelPermission(hotspotLauncher)
            //隐藏按钮，显示Loading
            requireView().findViewById<ContentLoadingProgressBar>(R.id.aoc).show()
            requireView().findViewById<TextView>(R.id.aob).visibility = View.INVISIBLE
            mainHandler.removeCallbacks(clickOpenHotspotLoadTask)
            mainHandler.postDelayed(clickOpenHotspotLoadTask, 7000)
        }

        // The monitors are registered only after the observers are attached to viewLifecycleOwner.
        initLiveData()
        networkChangeHelper.register()
        locationChangeHelper.register()
        if (mType.isBlank()) {
            findNavController().popBackStack()
        } else if (isEnabledAll()) {
            enterDetailPage()
        }
    }

    /**
     * Sends mAnaActionCode with the pairs act=action and page_from=mFrom.
     */
    private fun publishEventPairs(action: String) {
        EventTracker.getInstance().logEventPairs(mAnaActionCode, "act", action, "page_from", mFrom)
    }

    /**
     * These observers can only make rows visible, never hide them, so a row added here stays in
     * the set that isEnabledAll requires. A null value is skipped. onDestroyView resets both
     * values to null, so an observer on a recreated view first receives null instead of a value
     * left over from the previous view.
     */
    private fun initLiveData() {
        networkChangeHelper.enabledState.observe(viewLifecycleOwner) {
            if (it == null) return@observe
            // When WLAN turns off for a sender type while isSupported() is false, the WLAN row aug
            // is shown again even if it was hidden at start.
            if (!it && GuideTypeUtils.isSenderType(mType) && !GuideFacade.instance.isSupported()) {
                requireView().findViewById<ConstraintLayout>(R.id.aug).visibility = View.VISIBLE
            }
        }
        locationChangeHelper.enabledState.observe(viewLifecycleOwner) {
            if (it == null) return@observe
            if (!it && GuideTypeUtils.isLocationNeeded(mType)) {
                requireView().findViewById<ConstraintLayout>(R.id.amu).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Decides the row set once per view from the type and the current state. A row hidden here is
     * skipped by checkPermissionState and counted as satisfied by isEnabledAll, unless an observer
     * in initLiveData shows it later.
     */
    private fun updateSettingLayoutShow() {
        // Only TYPE_RECEIVE reads hotspot state from GuideFacade; every other type uses
        // HotspotFacade, and the choice affects both hotspot rows.
        val isHotspotOn = if (mType == "TYPE_RECEIVE") {
            GuideFacade.instance.isSupported()
        }else
            HotspotFacade.isEnabled()

        // "On" values sampled here only decide visibility. The poll reads them again live.
        val isWriteSettingOn = GuideFacade.instance.canWriteSettings()
        val isWLANOn = GuideFacade.instance.isAvailable()
        val isLocationOn = GuideFacade.instance.isLegacy()

        // Storage and location permission rows depend only on grant state, not on type.
        isShowSDCardPermission = !PermissionManager.isSdcardGranted()
        isShowLocationPermission = !PermissionManager.isLocationGranted()

        // Example: for a type where isOpenHotspotNeeded is true and the hotspot is off, ao8 is
        // shown. Once the hotspot is on at start, the row is never shown.
        isShowOpenHotspot = GuideTypeUtils.isOpenHotspotNeeded(mType) && !isHotspotOn
        isShowCloseHotspot = GuideTypeUtils.isCloseHotspotNeeded(mType) && isHotspotOn

        isShowSystemSetting = GuideTypeUtils.isSystemSettingNeeded(mType) && !isWriteSettingOn
        isShowOpenWLAN = GuideTypeUtils.isSenderType(mType) && !isWLANOn

        isShowOpenLocation = GuideTypeUtils.isLocationNeeded(mType) && !isLocationOn
        // The camera row is shown for every sender type, even when the permission is already
        // granted. In that case checkPermissionState immediately marks it done.
        isShowCameraPermission = GuideTypeUtils.isSenderType(mType)

        // This row ignores the type and is shown whenever hasPermission() is false.
        isShowOpenBluetooth = !GuideFacade.instance.hasPermission()

        requireView().findViewById<ConstraintLayout>(R.id.aol).visibility =
            if (isShowSDCardPermission) View.VISIBLE else View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.aoe).visibility =
            if (isShowLocationPermission) View.VISIBLE else View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.ao1).visibility =
            if (isShowCameraPermission) View.VISIBLE else View.GONE

        requireView().findViewById<ConstraintLayout>(R.id.ao8).visibility =
            if (isShowOpenHotspot && !isHotspotOn) View.VISIBLE else View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.agk).visibility =
            if (isShowCloseHotspot) View.VISIBLE else View.GONE

        requireView().findViewById<ConstraintLayout>(R.id.aup).visibility =
            if (isShowSystemSetting) View.VISIBLE else View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.afj).visibility =
            if (isShowOpenBluetooth) View.VISIBLE else View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.aug).visibility =
            if (isShowOpenWLAN) View.VISIBLE else View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.amu).visibility =
            if (isShowOpenLocation) View.VISIBLE else View.GONE

        // 热点开启时隐藏wifi开关
        if (isShowOpenWLAN && isShowCloseHotspot) {
            // This block is reached only when isShowCloseHotspot is true, which already requires
            // isHotspotOn. So here aug always ends up GONE.
            requireView().findViewById<ConstraintLayout>(R.id.aug).visibility =
                if (isHotspotOn) View.GONE else View.VISIBLE
        }
    }

    /**
     * Sender types and TYPE_INVITE_INSTALL_APK_SENDER get R.string.aba. Every other type,
     * TYPE_RECEIVE included, gets R.string.ab_.
     */
    private fun updateTitleContent() {
        val title: Int = when {
            GuideTypeUtils.isSenderType(mType) || mType == "TYPE_INVITE_INSTALL_APK_SENDER" -> {
                R.string.aba
            }
            mType == "TYPE_RECEIVE" || mType == "TYPE_INVITE_INSTALL_APK_RECEIVE" -> {
                R.string.ab_
            }

            else -> {
                R.string.ab_
            }
        }

        requireView().findViewById<TextView>(R.id.ar1).setText(title)
    }

    /**
     * For each visible row, reads the live state. When the row is satisfied, it hides the spinner
     * and the action text and shows the check icon. Otherwise it shows the text and hides the
     * icon. The three runtime-permission rows show the text again even while their spinner is up.
     * The four rows that have 7-second tasks keep the text hidden while their spinner is visible,
     * so the timeout decides when to offer a retry.
     */
    fun checkPermissionState() {
        // Returns early if the view has no aup row.
        if (requireView().findViewById<ConstraintLayout>(R.id.aup) == null) return
        // 读取内部存储
        if (requireView().findViewById<ConstraintLayout>(R.id.aol).visibility == View.VISIBLE) {
            // A granted permission sets the spinner to GONE. A denied one leaves the spinner as it
            // is while the text is made visible again.
            val isSDCardOn = PermissionManager.isSdcardGranted()
            // 更新界面展示
            if (isSDCardOn) {
                requireView().findViewById<ContentLoadingProgressBar>(R.id.aop).visibility =
                    View.GONE
            }
            requireView().findViewById<TextView>(R.id.aor).visibility = if (isSDCardOn) {
                View.INVISIBLE
            }else{
                View.VISIBLE
            }

            requireView().findViewById<SkinColorPrimaryImageView>(R.id.aoo).visibility =
                if (isSDCardOn) {
                    View.VISIBLE
                }else{
                    View.INVISIBLE
                }

        }

        // 读取位置信息
        if (requireView().findViewById<ConstraintLayout>(R.id.aoe).visibility == View.VISIBLE) {
            val isLocationOn = PermissionManager.isLocationGranted()
            // 更新界面展示
            if (isLocationOn) {
                requireView().findViewById<ContentLoadingProgressBar>(R.id.aoi).visibility =
                    View.GONE
            }
            requireView().findViewById<TextView>(R.id.aok).visibility =
                if (isLocationOn) View.INVISIBLE else View.VISIBLE
            requireView().findViewById<SkinColorPrimaryImageView>(R.id.aoh).visibility =
                if (isLocationOn) View.VISIBLE else View.INVISIBLE
        }

        // 相机权限
        if (requireView().findViewById<ConstraintLayout>(R.id.ao1).visibility == View.VISIBLE) {
            val isCameraOn = PermissionManager.isCameraGranted()
            // 更新界面展示
            if (isCameraOn) {
                requireView().findViewById<ContentLoadingProgressBar>(R.id.ao5).visibility =
                    View.GONE
            }
            requireView().findViewById<TextView>(R.id.ao7).visibility =
                if (isCameraOn) View.INVISIBLE else View.VISIBLE
            requireView().findViewById<SkinColorPrimaryImageView>(R.id.ao4).visibility =
                if (isCameraOn) View.VISIBLE else View.INVISIBLE
        }

        // 修改系统权限
        if (requireView().findViewById<ConstraintLayout>(R.id.aup).visibility == View.VISIBLE) {
            val isSystemOn = GuideFacade.instance.canWriteSettings()
            // 更新界面展示
            requireView().findViewById<SkinColorPrimaryImageView>(R.id.aus).visibility =
                if (isSystemOn) View.VISIBLE else View.INVISIBLE
            requireView().findViewById<TextView>(R.id.aut).visibility =
                if (isSystemOn) View.INVISIBLE else View.VISIBLE
        }

        // 打开蓝牙
        if (requireView().findViewById<ConstraintLayout>(R.id.afj).visibility == View.VISIBLE) {
            // Bluetooth-labelled row, judged by hasPermission(). The text is hidden whenever the
            // spinner afn is still visible.
            val isBluetoothOn = GuideFacade.instance.hasPermission()
            // 更新界面展示
            if (isBluetoothOn) {
                requireView().findViewById<ContentLoadingProgressBar>(R.id.afn).visibility =
                    View.GONE
            }
            requireView().findViewById<SkinColorPrimaryImageView>(R.id.afm).visibility =
                if (isBluetoothOn) View.VISIBLE else View.INVISIBLE
            //未开启且没有在loading动画时显示文本
            requireView().findViewById<TextView>(R.id.afo).visibility =
                if (!isBluetoothOn && !(requireView().findViewById<ContentLoadingProgressBar>(R.id.afn).visibility == View.VISIBLE)) View.VISIBLE else View.INVISIBLE
        }

        // 开启位置信息
        if (requireView().findViewById<ConstraintLayout>(R.id.amu).visibility == View.VISIBLE) {
            // Location-service row, judged by GuideFacade.instance.isLegacy(), the same call
            // updateSettingLayoutShow uses.
            val isLocationOn = GuideFacade.instance.isLegacy()
            // 更新界面展示
            requireView().findViewById<SkinColorPrimaryImageView>(R.id.amx).visibility =
                if (isLocationOn) View.VISIBLE else View.INVISIBLE
            requireView().findViewById<TextView>(R.id.amy).visibility =
                if (!isLocationOn) View.VISIBLE else View.INVISIBLE
        }

        // 关闭wifi热点
        if (requireView().findViewById<ConstraintLayout>(R.id.agk).visibility == View.VISIBLE) {
            // The close row is satisfied when isSupported() is false, so its icon agn is shown
            // when the hotspot is off, the reverse of the other rows.
            val isHotspotOn = GuideFacade.instance.isSupported()
            // 更新界面展示
            if (!isHotspotOn) {
                requireView().findViewById<ContentLoadingProgressBar>(R.id.ago).visibility =
                    View.GONE
            }
            // 热点开启时隐藏wifi开关
            if (GuideTypeUtils.isSenderType(mType)) {
                requireView().findViewById<ConstraintLayout>(R.id.aug).visibility =
                    if (isHotspotOn) View.GONE else View.VISIBLE
            }

            requireView().findViewById<SkinColorPrimaryImageView>(R.id.agn).visibility =
                if (isHotspotOn) View.INVISIBLE else View.VISIBLE
            //热点仍开启且没有在loading动画时显示文本
            requireView().findViewById<TextView>(R.id.agp).visibility =
                if (isHotspotOn && !(requireView().findViewById<ContentLoadingProgressBar>(R.id.ago).visibility == View.VISIBLE)) View.VISIBLE else View.INVISIBLE
            // Reapplies the row label on every poll.
            requireView().findViewById<TextView>(R.id.agq).setText(R.string.aat)
        }
        //开启wifi
        if (requireView().findViewById<ConstraintLayout>(R.id.aug).visibility == View.VISIBLE) {
            val isWLANOn = GuideFacade.instance.isAvailable()
            // 更新界面展示
            if (isWLANOn) {
                requireView().findViewById<ContentLoadingProgressBar>(R.id.auk).visibility =
                    View.GONE
            }
            requireView().findViewById<SkinColorPrimaryImageView>(R.id.auj).visibility =
                if (isWLANOn) View.VISIBLE else View.INVISIBLE
            //未开启且没有在loading动画时显示文本
            requireView().findViewById<TextView>(R.id.aul).visibility =
                if (isWLANOn || requireView().findViewById<ContentLoadingProgressBar>(R.id.auk).visibility == View.VISIBLE) View.INVISIBLE else View.VISIBLE
        }

        // 开启wifi热点
        if (requireView().findViewById<ConstraintLayout>(R.id.ao8).visibility == View.VISIBLE) {
            // Open-hotspot row, satisfied when isSupported() is true. hide() is used to match the
            // show() call in the tap handler.
            val isHotspotOn = GuideFacade.instance.isSupported()
            // 更新界面展示
            if (isHotspotOn) {
                requireView().findViewById<ContentLoadingProgressBar>(R.id.aoc).hide()
            }

            requireView().findViewById<SkinColorPrimaryImageView>(R.id.aoa).visibility =
                if (isHotspotOn) View.VISIBLE else View.INVISIBLE
            //未开启且没有在loading动画时显示文本
            requireView().findViewById<TextView>(R.id.aob).visibility =
                if (isHotspotOn || requireView().findViewById<ContentLoadingProgressBar>(R.id.aoc).visibility == View.VISIBLE) View.INVISIBLE else View.VISIBLE
            requireView().findViewById<TextView>(R.id.aod).setText(R.string.ab1)
        }
    }

    private var startTime = SystemClock.elapsedRealtime()

    /**
     * Sender types go to the QR scan screen with from=transfer_main, and TYPE_RECEIVE goes to the
     * receive screen. For any other type nothing happens. The poll task does not repost after
     * success, so the screen then waits until the next onResume restarts polling.
     */
    fun enterDetailPage() {
        if (GuideTypeUtils.isSenderType(mType)) {
            val bundle = Bundle().apply {
                putString("from", "transfer_main")
            }
            findNavController().navigateSafe(R.id.action_permission_to_scan_qrcode, bundle)
        } else if (mType == "TYPE_RECEIVE") {
            findNavController().navigateSafe(R.id.action_transfer_permission_to_receive, Bundle())
        }
    }


    /**
     * Styles all nine rows the same way. The action text gets a 4 dp ripple in the skin's primary
     * color, the row container gets a 4 dp rounded rectangle in white_10_p, and the check icon is
     * set selected. Colors come from SkinResources, so they follow the current skin when the view
     * is built.
     */
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        toolBar.setTitle(getString(R.string.aa3))

        requireView().findViewById<TextView>(R.id.ao7).background =
            DrawableUtils.createRippleBackground(
                4.dpToPxInt(),
                SkinResources.getColor(
                    requireContext(),
                    R.color.colorPrimary
                )
            )
        requireView().findViewById<SkinColorPrimaryImageView>(R.id.ao4).isSelected = true
        requireView().findViewById<ConstraintLayout>(R.id.ao1).background =
            DrawableUtils.createRectShape(
                SkinResources.getColor(
                    requireContext(),
                    R.color.white_10_p
                ),
                4.dpToPxInt()
            )

        requireView().findViewById<TextView>(R.id.aob).background =
            DrawableUtils.createRippleBackground(
                4.dpToPxInt(),
                SkinResources.getColor(
                    requireContext(),
                    R.color.colorPrimary
                )
            )
        requireView().findViewById<SkinColorPrimaryImageView>(R.id.aoa).isSelected = true
        requireView().findViewById<ConstraintLayout>(R.id.ao8).background =
            DrawableUtils.createRectShape(
                SkinResources.getColor(
                    requireContext(),
                    R.color.white_10_p
                ),
                4.dpToPxInt()
            )

        requireView().findViewById<TextView>(R.id.aok).background =
            DrawableUtils.createRippleBackground(
                4.dpToPxInt(),
                SkinResources.getColor(
                    requireContext(),
                    R.color.colorPrimary
                )
            )
        requireView().findViewById<SkinColorPrimaryImageView>(R.id.aoh).isSelected = true
        requireView().findViewById<ConstraintLayout>(R.id.aoe).background =
            DrawableUtils.createRectShape(
                SkinResources.getColor(
                    requireContext(),
                    R.color.white_10_p
                ),
                4.dpToPxInt()
            )

        requireView().findViewById<TextView>(R.id.aor).background =
            DrawableUtils.createRippleBackground(
                4.dpToPxInt(),
                SkinResources.getColor(
                    requireContext(),
                    R.color.colorPrimary
                )
            )
        requireView().findViewById<SkinColorPrimaryImageView>(R.id.aoo).isSelected = true
        requireView().findViewById<ConstraintLayout>(R.id.aol).background =
            DrawableUtils.createRectShape(
                SkinResources.getColor(
                    requireContext(),
                    R.color.white_10_p
                ),
                4.dpToPxInt()
            )

        requireView().findViewById<TextView>(R.id.agp).background =
            DrawableUtils.createRippleBackground(
                4.dpToPxInt(),
                SkinResources.getColor(
                    requireContext(),
                    R.color.colorPrimary
                )
            )
        requireView().findViewById<SkinColorPrimaryImageView>(R.id.agn).isSelected = true
        requireView().findViewById<ConstraintLayout>(R.id.agk).background =
            DrawableUtils.createRectShape(
                SkinResources.getColor(
                    requireContext(),
                    R.color.white_10_p
                ),
                4.dpToPxInt()
            )

        requireView().findViewById<TextView>(R.id.aut).background =
            DrawableUtils.createRippleBackground(
                4.dpToPxInt(),
                SkinResources.getColor(
                    requireContext(),
                    R.color.colorPrimary
                )
            )
        requireView().findViewById<SkinColorPrimaryImageView>(R.id.aus).isSelected = true
        requireView().findViewById<ConstraintLayout>(R.id.aup).background =
            DrawableUtils.createRectShape(
                SkinResources.getColor(
                    requireContext(),
                    R.color.white_10_p
                ),
                4.dpToPxInt()
            )

        requireView().findViewById<TextView>(R.id.afo).background =
            DrawableUtils.createRippleBackground(
                4.dpToPxInt(),
                SkinResources.getColor(
                    requireContext(),
                    R.color.colorPrimary
                )
            )
        requireView().findViewById<SkinColorPrimaryImageView>(R.id.afm).isSelected = true
        requireView().findViewById<ConstraintLayout>(R.id.afj).background =
            DrawableUtils.createRectShape(
                SkinResources.getColor(
                    requireContext(),
                    R.color.white_10_p
                ),
                4.dpToPxInt()
            )

        requireView().findViewById<TextView>(R.id.aul).background =
            DrawableUtils.createRippleBackground(
                4.dpToPxInt(),
                SkinResources.getColor(
                    requireContext(),
                    R.color.colorPrimary
                )
            )
        requireView().findViewById<SkinColorPrimaryImageView>(R.id.auj).isSelected = true
        requireView().findViewById<ConstraintLayout>(R.id.aug).background =
            DrawableUtils.createRectShape(
                SkinResources.getColor(
                    requireContext(),
                    R.color.white_10_p
                ),
                4.dpToPxInt()
            )

        requireView().findViewById<TextView>(R.id.amy).background =
            DrawableUtils.createRippleBackground(
                4.dpToPxInt(),
                SkinResources.getColor(
                    requireContext(),
                    R.color.colorPrimary
                )
            )
        requireView().findViewById<SkinColorPrimaryImageView>(R.id.amx).isSelected = true
        requireView().findViewById<ConstraintLayout>(R.id.amu).background =
            DrawableUtils.createRectShape(
                SkinResources.getColor(
                    requireContext(),
                    R.color.white_10_p
                ),
                4.dpToPxInt()
            )
    }

    /**
     * Only rows that are VISIBLE are checked, using the same live calls as checkPermissionState.
     * Rows that are not shown stay null. Example: only aol and ao1 are visible, storage is granted
     * and camera is not, so isEnabledCamera is false and the result is false.
     */
    fun isEnabledAll(): Boolean {
        var isEnabledSDCard: Boolean? = null
        if (requireView().findViewById<ConstraintLayout>(R.id.aol).visibility == View.VISIBLE) {
            isEnabledSDCard = PermissionManager.isSdcardGranted()
        }

        var isEnabledLocation: Boolean? = null
        if (requireView().findViewById<ConstraintLayout>(R.id.aoe).visibility == View.VISIBLE) {
            isEnabledLocation = PermissionManager.isLocationGranted()
        }

        var isEnabledCamera: Boolean? = null
        if (requireView().findViewById<ConstraintLayout>(R.id.ao1).visibility == View.VISIBLE) {
            isEnabledCamera = PermissionManager.isCameraGranted()
        }

        var isEnabledBT: Boolean? = null
        if (requireView().findViewById<ConstraintLayout>(R.id.afj).visibility == View.VISIBLE) {
            isEnabledBT = GuideFacade.instance.hasPermission()
        }

        var isEnabledLocationOpen: Boolean? = null
        if (requireView().findViewById<ConstraintLayout>(R.id.amu).visibility == View.VISIBLE) {
            isEnabledLocationOpen = GuideFacade.instance.isLegacy()
        }

        var isEnabledWlan: Boolean? = null
        if (requireView().findViewById<ConstraintLayout>(R.id.aug).visibility == View.VISIBLE) {
            isEnabledWlan = GuideFacade.instance.isAvailable()
        }

        var isEnabledSystemSetting: Boolean? = null
        if (requireView().findViewById<ConstraintLayout>(R.id.aup).visibility == View.VISIBLE) {
            isEnabledSystemSetting = GuideFacade.instance.canWriteSettings()
        }

        var isEnabledCloseHotspot: Boolean? = null
        if (requireView().findViewById<ConstraintLayout>(R.id.agk).visibility == View.VISIBLE) {
            // The close-hotspot row counts as done when isSupported() is false, the reverse of the
            // open row below.
            isEnabledCloseHotspot = !GuideFacade.instance.isSupported()
        }

        var isEnabledOpenHotspot: Boolean? = null
        if (requireView().findViewById<ConstraintLayout>(R.id.ao8).visibility == View.VISIBLE) {
            isEnabledOpenHotspot = GuideFacade.instance.isSupported()
        }

        // 未显示的项(null)视为已满足
        return isEnabledSDCard != false &&
                isEnabledLocation != false &&
                isEnabledCamera != false &&
                isEnabledBT != false &&
                isEnabledLocationOpen != false &&
                isEnabledWlan != false &&
                isEnabledSystemSetting != false &&
                isEnabledCloseHotspot != false &&
                isEnabledOpenHotspot != false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startTime = SystemClock.elapsedRealtime()
    }

    override fun onDestroyView() {
        // Gathers the keys whose state is false from pagePermissions for this type. joinTo with no
        // separator argument joins them with ", ", for example "a, b". It publishes them with
        // result "success" when needsGuide(mType) returns true and "fail" otherwise.
        val builder = StringBuilder()
        val failedItems = PermissionManager.pagePermissions.getPermissionStates(mType)
            .filter { !it.value }
        failedItems.keys.toList().joinTo(builder)
        PublishHostLocator.getHostBuilder(mAnaActionCode)
            .put("result", if (PermissionManager.needsGuide(mType)) "success" else "fail")
            .put("page_from", mFrom)
            .put("item_name", builder.toString())
            .build()

        isEnabledAll = isEnabledAll()

        // The 7-second tasks call requireView(), which throws once the view is gone, so they are
        // removed before super.onDestroyView(). The poll task is already removed in onPause, which
        // runs before this.
        mainHandler.removeCallbacks(clickBluetoothOpenLoadTask)
        mainHandler.removeCallbacks(clickCloseHotspotLoadTask)
        mainHandler.removeCallbacks(clickOpenHotspotLoadTask)
        mainHandler.removeCallbacks(clickWLANOpenLoadTask)

        // Unregistering stops new values, and setting null keeps the next view's observers from
        // acting on the last value.
        networkChangeHelper.unregister()
        locationChangeHelper.unregister()
        networkChangeHelper.enabledState.value = null
        locationChangeHelper.enabledState.value = null

        super.onDestroyView()
    }

    /**
     * Polling runs only between onResume and onPause.
     */
    override fun onPause() {
        super.onPause()
        mainHandler.removeCallbacks(checkPermissionStateTask)
    }

    /**
     * The immediate check updates rows as soon as the user returns from a system screen. The poll
     * then starts one second later, and removing first prevents a duplicate.
     */
    override fun onResume() {
        super.onResume()
        checkPermissionState()
        mainHandler.removeCallbacks(checkPermissionStateTask)
        mainHandler.postDelayed(checkPermissionStateTask, 1000)
    }

    override fun onTitleRightViewClick(view: View, menuIndex: Int) {
    }

    /**
     * The result arrives in permissionCameraLauncher's callback. The location and storage requests
     * below work the same way with their own launchers.
     */
    fun requestCameraPermission() {
        permissionCameraLauncher.launch(permissionArrayCamera)
    }

    fun requestLocationPermission() {
        permissionLocationLauncher.launch(permissionArrayLocation)
    }

    fun requestSDCardPermission() {
        permissionSDCardLauncher.launch(permissionArraySDCard)
    }
}
