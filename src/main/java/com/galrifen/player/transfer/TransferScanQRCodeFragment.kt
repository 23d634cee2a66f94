package com.galrifen.player.transfer

import android.animation.ObjectAnimator
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.IntentFilter
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.helper.widget.Layer
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.TransitionManager
import cn.bingoogolapple.qrcode.core.QRCodeView
import cn.bingoogolapple.qrcode.zxing.ZXingView
import com.didiglobal.booster.instrument.CoroutineUtils
import com.didiglobal.booster.instrument.sharedpreferences.io.ContextUtils
import com.veltetor.videoplaymd.R
import com.galrifen.pl.base.utils.DimensionUtils
import com.galrifen.pl.base.utils.DrawableUtils
import com.galrifen.player.base.BaseVMFragment
import com.galrifen.player.common.init.CommonUtils
import com.galrifen.player.transfer.adapter.TransferBluetoothAdapter
import com.galrifen.player.transfer.entity.UIBluetoothDevice
import com.galrifen.player.transfer.entity.toUIBluetoothDevice
import com.galrifen.player.transfer.viewmodel.FilePickViewModel
import com.galrifen.player.ui.dialog.NormalTipDialog
import com.galrifen.player.utils.EventTracker
import com.galrifen.player.utils.ext.navigateSafe
import com.galrifen.player.utils.ext.removeIfKt
import com.galrifen.bs.CommonEnv
import com.elvino.common.bluetooth.BluetoothScanner
import com.elvino.common.protocol.BtScanInfo
import com.elvino.file.transfer.controller.TransferFacade
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Sender-side screen that finds a receiver in two ways: by reading a QR code with the camera, or
 * by listing nearby Bluetooth devices whose names fit a fixed pattern. Both paths cancel the
 * device-check loop, stop the Bluetooth scan and navigate to the connect destination with a
 * "wifi_info" string, so nothing keeps scanning behind the next screen.
 */
class TransferScanQRCodeFragment : BaseVMFragment<TransferScanQRCodeViewModel>() {
    /**
     * Rotation animator on the searching icon, kept so that a new start or a cancel can stop the
     * one already running.
     */
    private var mSearchAnim: ObjectAnimator? = null
    /**
     * Its data list is shared: the Bluetooth listener appends to it and checkDeviceState prunes it
     * in place. It stays null until initView assigns it.
     */
    var mDeviceAdapter: TransferBluetoothAdapter? = null
    /**
     * Set in initView; onBackPressed compares against it to decide whether to skip the exit
     * dialog.
     */
    private var mEnterTime = 0L
    /**
     * Read lazily from the arguments on first use, so the fragment must have arguments by then or
     * requireArguments throws; only the value "menu" changes behaviour, in the exit dialog's
     * confirm.
     */
    val mFrom by lazy { requireArguments().getString("from", "") }

    override fun getLayoutId(): Int {
        return R.layout.n3
    }

    /**
     * The adapter is created before startSearchAnim and checkDeviceState run, because the loop
     * dereferences mDeviceAdapter with !! on its first pass.
     */
    override fun initView(savedInstanceState: Bundle?) {
        val adapter: BluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        adapter.name
        EventTracker.getInstance().logEvent("sender_page", "act", "imp")
        mEnterTime = System.currentTimeMillis()
        requireView().findViewById<ImageView>(R.id.oo)
            .setOnClickListener { onBackPressed() }
        // Place the scan box slightly above the vertical center of the screen
        requireView().findViewById<ZXingView>(R.id.av0).scanBoxView.setTopOffset(
            ((ContextUtils.getScreenHeight(
                requireContext()
            ) / 2) - requireView().findViewById<ZXingView>(R.id.av0).scanBoxView.rectWidth * 0.7).toInt()
        )
        requireView().findViewById<ZXingView>(R.id.av0).setDelegate(QrScanCallback())
        // Starts the camera and recognition with the scan box drawn; onPause stops the camera and
        // onResume calls this again.
        requireView().findViewById<ZXingView>(R.id.av0).startSpotAndShowRect()

        requireView().findViewById<ConstraintLayout>(R.id.f2).apply {
            val bgColor = resources.getColor(R.color.thirdPageBackgroundColor)
            // Radii come as x/y pairs for top-left, top-right, bottom-right and bottom-left, so
            // the four 16dp values round only the top two corners of the sheet.
            val corner = floatArrayOf(
                DimensionUtils.dpToPx(16f),
                DimensionUtils.dpToPx(16f),
                DimensionUtils.dpToPx(16f),
                DimensionUtils.dpToPx(16f),
                0f, 0f, 0f, 0f
            )
            background = GradientDrawable().apply {
                setColor(bgColor)
                shape = GradientDrawable.RECTANGLE
                cornerRadii = corner
            }
        }
        requireView().findViewById<TextView>(R.id.tvInvite).apply {
            (layoutParams as ViewGroup.MarginLayoutParams).apply {
                height = CommonUtils.getDimenPx(R.dimen.wg)
                bottomMargin = 0
            }
        }
        requireView().findViewById<ImageView>(R.id.ivInvite).apply {
            (layoutParams as ViewGroup.MarginLayoutParams).apply {
                marginStart = CommonUtils.getDimenPx(R.dimen.mv)
            }
        }
        requireView().findViewById<ImageView>(R.id.ivArrow).apply {
            (layoutParams as ViewGroup.MarginLayoutParams).apply {
                marginEnd = CommonUtils.getDimenPx(R.dimen.mv)
            }
        }
        requireView().findViewById<ImageView>(R.id.ivInvite)
            .setImageResource(R.drawable.a30)
        // The Layer groups the invite row's views, so this ripple and the click listener below
        // cover the whole row as one target.
        requireView().findViewById<Layer>(R.id.al4).apply {
            background = DrawableUtils.createRippleBackground(
                DimensionUtils.dpToPxInt(0),
                resources.getColor(R.color.white_10_p)
            )
        }
        requireView().findViewById<Layer>(R.id.al4)
            .setOnClickListener {
                EventTracker.getInstance().logEvent("sender_page", "act", "invite")
                // The invite screen is opened with the argument "sender", marking which side asked
                // for it.
                findNavController().navigateSafe(
                    R.id.action_transfer_invite,
                    TransferInviteFragment.createArguments("sender")
                )
            }

        requireView().findViewById<RecyclerView>(R.id.aps).layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        // With no item animator, adds and full refreshes are not animated per item; the
        // beginDelayedTransition calls animate the sheet's layout instead.
        requireView().findViewById<RecyclerView>(R.id.aps).itemAnimator = null
        mDeviceAdapter = TransferBluetoothAdapter()
        requireView().findViewById<RecyclerView>(R.id.aps).adapter = mDeviceAdapter
        // A tap turns the device's BtScanInfo into a share URL. The loop and the scan are stopped
        // before navigating, the same order the QR path uses, so the connect screen receives the
        // same kind of "wifi_info" value from either path.
        mDeviceAdapter!!.setOnItemClickListener { adapter, _, position ->
            CoroutineUtils.logInfo(TAG, "click bluetooth device")
            val device =
                (adapter.data[position] as UIBluetoothDevice).btScanInfo
            val shareUrl = TransferFacade.buildShareUrl(
                "",
                device
            )
            EventTracker.getInstance().logEvent(
                "sender_page",
                "act",
                "click_device"
            )
            mCheckDeviceJob?.cancel()
            BluetoothScanner.stopScan()
            findNavController().navigateSafe(
                R.id.action_transfer_connect,
                Bundle().apply { putString("wifi_info", shareUrl) }
            )
        }

        // The list starts empty, so the search icon starts spinning; the loop below hides or shows
        // it as devices come and go.
        startSearchAnim()
        checkDeviceState()

        // The listener is a single field on BluetoothScanner, so each run of initView replaces the
        // previous fragment's listener rather than adding another.
        BluetoothScanner.listener = object : BluetoothScanner.DeviceFoundListener {
            override fun onDeviceFound(bluetoothDevice: BluetoothDevice) {
                if (mDeviceAdapter == null) {
                    return
                }
                val name = bluetoothDevice.name ?: return
                // The whole name must match: a '9', four letters or digits, any non-space run, an
                // underscore, a digit, then a digit 0-2 and any non-space tail. For example,
                // "9ab12x_10" passes, while "9ab12_13" fails because 3 is outside 0-2.
                if (TextUtils.isEmpty(name) || !name.matches(
                        Regex("^9[0-9a-zA-Z]{4}\\S*_[0-9]{1}[0-2]{1}\\S*")
                    )
                ) {
                    return
                }

                // The search_succ event fires whenever a matching device arrives while the list is
                // empty, including after the loop has pruned the list to empty.
                val devices = (mDeviceAdapter!!.data as ArrayList<UIBluetoothDevice>)
                if (devices.isEmpty()) {
                    EventTracker.getInstance().logEvent("sender_page", "act", "search_succ")
                }

                // Duplicates are detected by the name parsed into BtScanInfo, not by the raw
                // Bluetooth name. A repeat sighting only refreshes updateTime, which keeps the
                // device past the 36-second prune in checkDeviceState.
                val deviceName = BtScanInfo(name)
                val dev = devices.find { it.name == deviceName.name }
                if (dev != null) {
                    dev.updateTime = System.currentTimeMillis()
                    CoroutineUtils.logInfo(
                        TAG,
                        "update device ${dev.name}"
                    )
                } else {
                    // A new device is appended through the adapter, and the search icon is hidden
                    // and its spin stopped if it was still showing.
                    mDeviceAdapter!!.addData(deviceName.toUIBluetoothDevice())
                    CoroutineUtils.logInfo(TAG, "add device ${deviceName.name}")
                    requireView().findViewById<ImageView>(R.id.akf).apply {
                        if (visibility == View.VISIBLE) {
                            visibility = View.GONE
                            cancelSearchAnim()
                        }
                    }
                    TransitionManager.beginDelayedTransition(requireView().findViewById<ConstraintLayout>(R.id.f2))
                }
            }
        }
        // The receiver is registered only once, on the context from CommonEnv, and is kept on
        // BluetoothScanner. The shared device set is cleared only at that first registration, not
        // on later visits to this screen.
        if (BluetoothScanner.receiver == null) {
            BluetoothScanner.receiver = BluetoothScanner.DeviceFoundReceiver()
            val filter = IntentFilter(BluetoothDevice.ACTION_FOUND)
            CommonEnv.getContext().registerReceiver(BluetoothScanner.receiver, filter)
            BluetoothScanner.devices.clear()
        }
        BluetoothScanner.startScan()
        val handler = BluetoothScanner.handler
        val timeoutRunnable = BluetoothScanner.scanTask
        // Removing the pending task before posting it again keeps repeated visits from stacking
        // two timeouts; the task runs once, scanInterval after this point.
        handler.removeCallbacks(timeoutRunnable)
        handler.postDelayed(timeoutRunnable, BluetoothScanner.scanInterval)

        requireView().findViewById<TextView>(R.id.abl).text = String.format(
            requireContext().getString(
                R.string.ae6
            ), requireContext().getString(R.string.aeb)
        )
    }

    override fun onTitleRightViewClick(v: View, position: Int) {
    }

    /**
     * Within the first 5000 ms after initView, back leaves at once with no dialog and no exit
     * event; after that, the user must confirm in a dialog.
     */
    override fun onBackPressed() {
        if (System.currentTimeMillis() - mEnterTime < 5000) {
            super.onBackPressed()
            return
        }
        EventTracker.getInstance().logEvent("sender_page", "act", "exit")
        NormalTipDialog(
            requireContext(),
            getString(R.string.a7z),
            getString(R.string.a80),
            object : NormalTipDialog.NormalClickCallback {
                override fun onCancel() {
                }

                // Only an entry from "menu" clears the selected files held in the shared
                // FilePickViewModel. The qualified super call runs the fragment's base back
                // handling, not a method of the callback object.
                override fun onConfirm() {
                    if (mFrom == "menu") {
                        getShareVm(FilePickViewModel::class.java).clearSelectedFiles()
                    }
                    EventTracker.getInstance().logEvent("sender_page", "act", "exit_ok")
                    super@TransferScanQRCodeFragment.onBackPressed()
                }

            },
            getString(R.string.pr),
            getString(R.string.ej),
            isHideNegative = false
        ).show()
    }

    /**
     * Handle to the device-check loop; it is cancelled on a device tap, on a successful QR scan
     * and in onDestroyView.
     */
    var mCheckDeviceJob: Job? = null

    /**
     * lifecycleScope belongs to the fragment, not its view, so the loop would outlive the view and
     * keep calling requireView; it is cancelled here along with the scan.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        BluetoothScanner.stopScan()
        mCheckDeviceJob?.cancel()
        mCheckDeviceJob = null
    }

    /**
     * The camera is stopped while the fragment is paused, and onResume restarts it and makes the
     * view visible again.
     */
    override fun onPause() {
        super.onPause()
        requireView().findViewById<ZXingView>(R.id.av0).visibility = View.GONE
        requireView().findViewById<ZXingView>(R.id.av0).stopCamera()
    }

    override fun onResume() {
        super.onResume()
        requireView().findViewById<ZXingView>(R.id.av0).visibility = View.VISIBLE
        requireView().findViewById<ZXingView>(R.id.av0).startSpotAndShowRect()
    }

    /**
     * Every 12 seconds the loop prunes stale devices, sets the icon to match the list and
     * refreshes the adapter. A device last seen just after one check survives the next three
     * (diffs under 36 s) and goes at the fourth, so it disappears 36 to 48 seconds after its last
     * sighting.
     */
    private fun checkDeviceState() {
        mCheckDeviceJob = lifecycleScope.launch {
            while (true) {
                val devices = (mDeviceAdapter!!.data as ArrayList<UIBluetoothDevice>)
                CoroutineUtils.logDebug(
                    TAG,
                    "check devices start ${devices}"
                )
                // Drop devices that have not been seen for 36 seconds
                devices.removeIfKt {
                    val outdate = System.currentTimeMillis() - it.updateTime > 36 * 1000
                    if (outdate) {
                        CoroutineUtils.logInfo(TAG, "remove devices " + it.name)
                    }
                    outdate
                }
                CoroutineUtils.logDebug(TAG, "check devices end ${devices}")
                requireView().findViewById<ImageView>(R.id.akf).apply {
                    // The icon's visibility doubles as the record of whether the spin is running,
                    // so the animation is started or cancelled only on a change, not on every
                    // pass.
                    if (devices.isEmpty()) {
                        if (visibility != View.VISIBLE) {
                            visibility = View.VISIBLE
                            startSearchAnim()
                        }
                    } else {
                        if (visibility == View.VISIBLE) {
                            visibility = View.GONE
                            cancelSearchAnim()
                        }
                    }
                }
                // removeIfKt edits the adapter's backing list directly, so the adapter has to
                // be told to redraw everything.
                mDeviceAdapter?.notifyDataSetChanged()
                TransitionManager.beginDelayedTransition(requireView().findViewById<ConstraintLayout>(R.id.f2))
                delay(12000)
            }
        }
    }

    /**
     * Rotating from the current angle to that angle plus 360 lets the icon resume from where a
     * cancel left it without jumping. A null interpolator gives linear motion, so one turn takes a
     * steady 10 s and repeats forever.
     */
    fun startSearchAnim() {
        mSearchAnim?.cancel()
        mSearchAnim = ObjectAnimator.ofFloat(
            requireView().findViewById<ImageView>(R.id.akf),
            View.ROTATION,
            requireView().findViewById<ImageView>(R.id.akf).rotation,
            requireView().findViewById<ImageView>(R.id.akf).rotation + 360
        ).apply {
            duration = 10000
            interpolator = null
            repeatCount = ObjectAnimator.INFINITE
            start()
        }
    }

    /**
     * Cancelling leaves the icon at its current angle; startSearchAnim continues from there.
     */
    fun cancelSearchAnim() {
        mSearchAnim?.cancel()
    }

    /**
     * Only a successful decode is handled; brightness changes and camera-open errors are ignored.
     */
    inner class QrScanCallback : QRCodeView.Delegate {
        override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {

        }

        override fun onScanQRCodeOpenCameraError() {

        }

        override fun onScanQRCodeSuccess(result: String?) {
            if (result.isNullOrBlank()) {
                return
            }
            // Only a receiver's code (the prefix its QR and ProtocolParser use) leads to a connection. Anything else restarts
            // spotting so the camera keeps scanning.
            if (result.startsWith("http://transfer.example/")) {
                CoroutineUtils.logInfo(TAG, "scan qrcode successfully:$result")
                EventTracker.getInstance().logEvent("sender_page", "act", "scan")
                val vibrator =
                    requireContext().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                // VibrationEffect exists only from API 26, so older devices get the plain 200 ms
                // vibrate call instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(
                        VibrationEffect.createOneShot(
                            200,
                            VibrationEffect.DEFAULT_AMPLITUDE
                        )
                    )
                } else {
                    vibrator.vibrate(200)
                }
                // As in the device-tap path, the loop and the scan are stopped first, and the raw
                // decoded text is passed on under the same "wifi_info" key.
                mCheckDeviceJob?.cancel()
                BluetoothScanner.stopScan()
                findNavController().navigateSafe(
                    R.id.action_transfer_connect,
                    Bundle().apply { putString("wifi_info", result) }
                )
            } else {
                requireView().findViewById<ZXingView>(R.id.av0)?.startSpot()
            }
        }
    }

    companion object
}
