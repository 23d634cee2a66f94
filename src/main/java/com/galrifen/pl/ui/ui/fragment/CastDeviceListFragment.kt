/*
 * Shows a dialog listing cast devices, lets the user connect to or disconnect from one, and hands
 * the current playlist to cast playback when a device is picked. initView shows the list, arms a
 * 30-second empty-state check and starts the device search. initData logs impressions and sets the
 * bottom buttons. initEvent wires the clicks and registers the device-change and enable listeners,
 * and onDestroyView removes them again. A caller should pass the playlist through setData before
 * the user picks a device; with an empty list, picking a device only connects and closes the
 * dialog.
 */
package com.galrifen.pl.ui.ui.fragment

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.veltetor.videoplaymd.R
import com.didiglobal.booster.instrument.c
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.pl.base.dialog.BaseDialogFragment
import com.galrifen.pl.base.utils.ToastUtils
import com.galrifen.pl.ui.PlayerUIEntity
import com.galrifen.pl.ui.mvp.PlayerPresenter
import com.galrifen.pl.ui.publish.CastPlayHelper
import com.galrifen.pl.ui.ui.listener.ItemActionListener
import com.galrifen.pl.ui.utils.CastPluginLoader
import com.galrifen.skin.content.res.SkinResources
import com.galrifen.tv.Utils
import com.galrifen.tv.listener.CastDeviceChangeListener
import com.galrifen.tv.listener.CastEnableListener
import com.galrifen.tv.model.CastDeviceModel

class CastDeviceListFragment : BaseDialogFragment() {

    /**
     * Uses the main looper so the delayed empty-state check runs on the UI thread, where it
     * changes view visibility.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * One shared Runnable instance: removeCallbacks only cancels a pending check when given this
     * same object, so it must not be recreated per call.
     */
    private val castDeviceEmptyTask by lazy { CastDeviceEmptyTask() }
    /**
     * Playlist passed to cast playback when a device is clicked; if it is empty, a click only
     * connects and dismisses.
     */
    val playerVideoInfoList = arrayListOf<PlayerUIEntity>()
    /**
     * Index into playerVideoInfoList where cast playback starts; it is set together with the list
     * in setData.
     */
    var realPosition = 0
    var from: String = ""
    /**
     * Lazy, so requireContext() runs only on first use, which happens once the fragment is
     * attached, in initView.
     */
    val castDeviceController by lazy {
        CastPluginLoader.getCastDeviceController(requireContext())
    }
    val mediaRouterListAdapter = CastDeviceListAdapter()

    companion object {
        @JvmStatic
        fun newInstance(from: String): CastDeviceListFragment {
            val cf = CastDeviceListFragment()
            val args = Bundle()
            args.putString("FROM", from)
            cf.arguments = args
            return cf
        }
    }

    override fun getLayoutId(): Int = R.layout.l0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing argument gives "", which makes getBackgroundColor pick the non-"video_play"
        // colour.
        from = requireArguments().getString("FROM", "")
    }

    override fun initView(savedInstanceState: Bundle?) {
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        showCastDeviceList()
        handleCastDeviceEmptyTask()
        // The adapter is attached after the empty-state check is armed; that check reads the
        // controller's list, not the adapter.
        requireView().findViewById<RecyclerView>(R.id.zu).adapter = mediaRouterListAdapter
        requireView().findViewById<ConstraintLayout>(R.id.a71).background =
            GradientDrawable().apply {
                setColor(Color.parseColor("#535353"))
                shape = GradientDrawable.RECTANGLE
            }
        // The search starts after the timer is armed, so devices found by it must arrive through
        // updateMediaRouterList to cancel the pending empty check.
        castDeviceController.startSearchDevices()
    }

    // Shows the empty state if no device has been found after 30 seconds
    fun handleCastDeviceEmptyTask() {
        val devices = castDeviceController.getCastDeviceList()
        // Removing first keeps at most one check pending, so each refresh tap restarts the
        // 30-second window instead of stacking callbacks.
        mainHandler.removeCallbacks(castDeviceEmptyTask)
        // If devices are already known, no check is scheduled at all.
        if (devices.isEmpty()) {
            mainHandler.postDelayed(castDeviceEmptyTask, 30_000)
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        val connectedDevice = castDeviceController.getConnectedDevice()
        // The "cast_to" impression is always logged; "searching" is logged as well only while
        // nothing is connected.
        PublishHostLocator.getHostBuilder("cast_action")
            .put("from", from)
            .put("imp", "cast_to")
            .build()

        if (connectedDevice == null) {
            PublishHostLocator.getHostBuilder("cast_action")
                .put("from", from)
                .put("imp", "searching")
                .build()
        }

        // The R.id.a13 view is the one whose click disconnects in initEvent, so it is shown only
        // while a device is connected.
        requireView().findViewById<AppCompatTextView>(R.id.a13).run {
            setTextColor(
                SkinResources.getColor(
                    requireContext(),
                    R.color.player_ui_colorPrimary
                )
            )
            visibility = if (connectedDevice != null) View.VISIBLE else View.GONE
        }
        // The R.id.a0y text turns white when connected and uses the primary colour otherwise;
        // updateRouterBottomBtn repeats the same rule for later changes.
        requireView().findViewById<AppCompatTextView>(R.id.a0y).run {
            setTextColor(
                if (connectedDevice != null) Color.WHITE else SkinResources.getColor(
                    requireContext(),
                    R.color.player_ui_colorPrimary
                )
            )
        }


    }

    override fun initEvent() {
        requireView().findViewById<FrameLayout>(R.id.a16).setOnClickListener {
            PublishHostLocator.getHostBuilder("cast_action")
                .put("from", from)
                .put("act", "refresh")
                .build()
            // Rotation is reset to 0 before animating to 360, so every tap spins a full turn even
            // after an earlier spin ended at 360.
            requireView().findViewById<FrameLayout>(R.id.a16).rotation = 0f
            requireView().findViewById<FrameLayout>(R.id.a16).animate().rotation(360f).setDuration(350).start()
            ToastUtils.showResToast(R.string.a1w)
            showCastDeviceList()
            updateMediaRouterList()
            mediaRouterListAdapter.resetSearchHolder()
            // The empty timer is re-armed last, so a refresh that still finds no devices gets a
            // fresh 30-second window before the empty state shows.
            handleCastDeviceEmptyTask()
        }
        requireView().findViewById<FrameLayout>(R.id.a18).setOnClickListener {
            val it = Intent(Settings.ACTION_WIFI_SETTINGS)
            // The settings screen is launched only if some activity resolves the intent; otherwise
            // the tap does nothing instead of throwing ActivityNotFoundException.
            if (it.resolveActivity(requireContext().packageManager) != null) {
                wifiLauncher.launch(it)
            }
        }
        requireView().findViewById<FrameLayout>(R.id.a14).setOnClickListener {
            PublishHostLocator.getHostBuilder("cast_action")
                .put("from", from)
                .put("act", "help")
                .build()
            // Shown with childFragmentManager so the help dialog belongs to this dialog fragment.
            CastDeviceHelpFragment.newInstance(from).show(
                childFragmentManager,
                "CastDeviceHelpFragment"
            )
        }
        requireView().findViewById<AppCompatTextView>(R.id.a0y).setOnClickListener {
            dismiss()
        }
        requireView().findViewById<AppCompatTextView>(R.id.a13).setOnClickListener {
            // Disconnects first and then dismisses, so the toast and dismissal follow the
            // disconnect request.
            castDeviceController.disconnectedDevice(true, from)
            ToastUtils.showResToast(R.string.a1z)
            dismiss()
        }
        mediaRouterListAdapter.onItemClickListener = object :
            ItemActionListener<CastDeviceModel> {
            override fun onItemAction(view: View, position: Int, item: CastDeviceModel) {
                c.logDebug("CAST_PLUGIN", "click device $item")
                castDeviceController.connectedDevice(item, false, from)
                ToastUtils.showResToast(R.string.a1x)
                // With a playlist, the steps are: force portrait, send the back event to the
                // player view, then start cast playback.
                if (!playerVideoInfoList.isEmpty()) {
                    requireActivity().requestedOrientation =
                        ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                    val presenter = PlayerPresenter.currentPresenter
                    if (presenter != null) {
                        val castEventListener = presenter.playerView
                        if (castEventListener != null) {
                            // isBackPressed is set before onCastBackEvent() runs, so the presenter
                            // already sees the flag while handling the event.
                            presenter.isBackPressed = true
                            castEventListener.onCastBackEvent()
                        }
                    }
                    // The whole list goes to playback along with the start index; for example, 5
                    // items with realPosition 2 start at the third item.
                    CastPlayHelper.instance.playOnCast(
                        requireContext(),
                        playerVideoInfoList,
                        realPosition,
                        from
                    )
                }
                // Dismisses after every device click, whether or not playback was started.
                dismiss()
            }
        }
        // Both listeners are fields, so onDestroyView can remove the same instances that are added
        // here.
        castDeviceController.addOnCastDeviceChangeListener(onCastDeviceChangeListener)
        castDeviceController.addOnCastEnableListener(onCastEnableListener)
    }

    /**
     * This is the only way the empty state appears: two text views become visible, the
     * RecyclerView is hidden, and an impression is logged.
     */
    fun showCastDeviceEmpty() {
        requireView().findViewById<TextView>(R.id.j9).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.j8).visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.zu).visibility = View.GONE
        PublishHostLocator.getHostBuilder("cast_action")
            .put("from", from)
            .put("imp", "no_devide_found")
            .build()
    }

    /**
     * Reverses showCastDeviceEmpty's visibility changes; it is called at start, on refresh and
     * whenever a non-empty device list arrives.
     */
    fun showCastDeviceList() {
        requireView().findViewById<TextView>(R.id.j9).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.j8).visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.zu).visibility = View.VISIBLE
    }

    override fun getBackgroundColor(): Int {
        // The "video_play" origin gets a fixed ARGB colour with partial alpha; any other origin
        // uses the app's second-page background colour.
        return if (from == "video_play") {
            Color.parseColor("#cc292929")
        } else {
            ContextCompat.getColor(requireContext(), R.color.secondPageBackgroundColor)
        }
    }

    override fun getWidth(): Int = b.dpToPx(320)

    override fun getHeight(): Int = b.dpToPx(320)


    inner class CastDeviceEmptyTask : Runnable {

        override fun run() {
            // The list is checked again when the task runs, so devices found during the 30 seconds
            // suppress the empty state even if the callback was not removed.
            if (castDeviceController.getCastDeviceList().isEmpty()) {
                showCastDeviceEmpty()
            }
        }
    }

    private val onCastDeviceChangeListener = object : CastDeviceChangeListener {

        override fun onDeviceChanged() {
            updateMediaRouterList()
        }
    }

    fun updateMediaRouterList() {
        val devices = castDeviceController.getCastDeviceList()
        c.logDebug(
            "CAST_PLUGIN",
            "CastDeviceListFragment -> updateMediaRouterList  routeInfoList.size = ${devices.size}  $devices"
        )
        // The adapter always gets the list, even an empty one, plus the connected device. Only a
        // non-empty list cancels the timer and leaves the empty state; an empty update changes
        // neither.
        mediaRouterListAdapter.setData(devices, castDeviceController.getConnectedDevice())
        if (!devices.isEmpty()) {
            mainHandler.removeCallbacks(castDeviceEmptyTask)
            showCastDeviceList()
        }
    }

    private val onCastEnableListener = object : CastEnableListener {
        override fun onChange(enable: Boolean) {
            // When enabled, the list is reloaded; when disabled, the adapter shows only its search
            // row and a long toast appears. In both cases the Wi-Fi name and bottom buttons are
            // refreshed afterwards.
            if (enable) {
                updateMediaRouterList()
            } else {
                mediaRouterListAdapter.showSearchOnly()
                ToastUtils.showToastWithDuration(
                    ToastUtils.mContext.resources.getString(R.string.a1y),
                    Toast.LENGTH_LONG
                )
            }
            requestPermissionsWifiName()
            updateRouterBottomBtn()
            c.logDebug("CAST_PLUGIN", "onChange enable = $enable device list size = ${mediaRouterListAdapter.dataList.filterIsInstance<CastDeviceModel>().size}")
        }
    }

    fun requestPermissionsWifiName(){
        val fill = Utils.getConnectWifiSSID(requireContext())
        requireView().findViewById<TextView>(R.id.a19).run {
            isSelected = true
            text = fill
        }
    }

    fun updateRouterBottomBtn() {
        val device = castDeviceController.getConnectedDevice()
        // Same visibility and colour rules as initData, re-evaluated against whatever device is
        // connected now.
        requireView().findViewById<AppCompatTextView>(R.id.a13).run {
            setTextColor(
                SkinResources.getColor(
                    requireContext(),
                    R.color.player_ui_colorPrimary
                )
            )
            visibility = if (device != null) View.VISIBLE else View.GONE
        }
        requireView().findViewById<AppCompatTextView>(R.id.a0y).run {
            setTextColor(
                if (device != null) Color.WHITE else SkinResources.getColor(
                    requireContext(),
                    R.color.player_ui_colorPrimary
                )
            )
        }
    }

    /**
     * Registered in a property initializer, so the registration runs while the fragment is
     * constructed, before it is created, as the Activity Result API requires.
     */
    val wifiLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            handleWifiResult(it)
        }

    // Refreshes the Wi-Fi name and device list after returning from the Wi-Fi settings screen
    fun handleWifiResult(result: ActivityResult?) {
        if (result == null) {
            return
        }
        // Only result code 0 (Activity.RESULT_CANCELED) refreshes the Wi-Fi name, device list and
        // buttons; any other code leaves the views as they are.
        if (result.resultCode == 0) {
            requestPermissionsWifiName()
            updateMediaRouterList()
            updateRouterBottomBtn()
        }
    }

    private fun isGpsEnabled(): Boolean {
        val locationManager =
            requireContext().applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    private fun isCheckWifiPermission(
        context: Context,
        permission: Array<String>,
    ): Boolean {
        permission.forEach {
            if (ContextCompat.checkSelfPermission(
                    context,
                    it
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                return false
            }
        }
        return true
    }

    override fun onDestroyView() {
        // The pending check is cancelled so it cannot run after the view is gone, where
        // requireView() would throw IllegalStateException.
        mainHandler.removeCallbacks(castDeviceEmptyTask)
        castDeviceController.removeOnCastDeviceChangeListener(onCastDeviceChangeListener)
        castDeviceController.removeOnCastEnableListener(onCastEnableListener)
        super.onDestroyView()
    }

    fun setData(data: List<PlayerUIEntity>, position: Int) {
        // The entries are copied into this fragment's own list, so the caller's list object is not
        // kept.
        playerVideoInfoList.clear()
        playerVideoInfoList.addAll(data)
        realPosition = position
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Each dismissal clears the presenter's orientation flag, if a presenter currently exists.
        PlayerPresenter.currentPresenter?.isOrientationChanged = false
    }
}
