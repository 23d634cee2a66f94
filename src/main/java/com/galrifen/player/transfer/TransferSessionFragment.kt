/*
 * Runs a file-transfer session screen that shows the current peer's progress panel, its transfer
 * item list and the connection state, and redraws them as TransferFacade reports changes. initView
 * registers three listeners with the facade. It then syncs the peer list and sends any files still
 * selected in the activity-scoped FilePickViewModel, logging counts and sizes on a background
 * coroutine. Leaving goes through onBackPressed or the toolbar's right view. While the current
 * peer is still listed, back only pops the stack; otherwise release sends an exit request and
 * clears the facade flag, after handleTransferPageExit may first dispatch summary statistics.
 * onDestroyView removes the listeners, and every handler calls requireView, so they expect to run
 * only while the view exists.
 */
package com.galrifen.player.transfer

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.graphics.toColorInt
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.veltetor.videoplaymd.R
import com.galrifen.base.utils.AppUtils
import com.galrifen.feature.skin.ext.widget.SkinColorFilterImageView
import com.galrifen.md.datamanager.impl.VideoDataManager
import com.galrifen.pl.base.utils.AudioPreferences
import com.galrifen.pl.base.utils.DimensionUtils
import com.galrifen.pl.base.utils.DrawableUtils
import com.galrifen.pl.base.utils.LocalStatisticsHelper
import com.galrifen.player.base.BaseTitleVMFragment
import com.galrifen.player.common.init.getThemeColor
import com.galrifen.player.common.init.transferFile
import com.galrifen.player.common.skin.SkinManager
import com.galrifen.player.transfer.TransferConstants.modelShareKey
import com.galrifen.player.transfer.adapter.TransferAdapter
import com.galrifen.player.transfer.entity.toSdkTransferFile
import com.galrifen.player.transfer.viewmodel.FilePickViewModel
import com.galrifen.player.ui.activities.MainActivity
import com.galrifen.player.ui.dialog.NormalTipDialog
import com.galrifen.player.utils.EventTracker
import com.galrifen.player.utils.ext.navigateSafe
import com.galrifen.skin.content.res.SkinResources
import com.galrifen.skin.utils.SkinPreference
import com.elvino.common.CommonUtils as ShareCommonUtils
import com.elvino.file.transfer.controller.TransferFacade
import com.elvino.file.transfer.listener.ProtocolListListener
import com.elvino.file.transfer.listener.ViewModelListListener
import com.elvino.file.transfer.listener.ViewModelMapListener
import com.elvino.file.transfer.manager.ProfileManager
import com.elvino.file.transfer.manager.SendProfileManager
import com.elvino.file.transfer.manager.TransferItemManager
import com.elvino.file.transfer.protocol.FileTransferManager
import com.elvino.file.transfer.protocol.TransferItem
import com.elvino.file.transfer.protocol.TransferTaskItem
import com.elvino.file.transfer.protocol.statistic.StatisticDispatcher
import com.elvino.file.transfer.protocol.utils.TransferUtils
import com.elvino.file.transfer.protocol.viewmodel.TransferStats
import com.elvino.file.transfer.protocol.viewmodel.UserProfile
import com.elvino.file.transfer.protocol.viewmodel.UserProfileViewModel
import com.elvino.setting.guide.helper.WifiStateMonitor
import kotlin.jvm.internal.Ref.BooleanRef
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Both UserProfileViewModel and FilePickViewModel are taken from the activity's ViewModelProvider,
 * so this screen reads the role and the file selection that other screens in the same activity
 * set.
 */
class TransferSessionFragment : BaseTitleVMFragment<TransferSessionViewModel>() {

    companion object {
        /**
         * Stores the caller's tag under "from"; mFrom reads it back lazily and falls back to an
         * empty string when the key is absent.
         */
        fun createArgs(from: String): Bundle = Bundle().apply {
            putString(
                "from",
                from
            )
        }
    }

    /**
     * Set to the wall-clock time in milliseconds when initView runs.
     */
    var onViewCreatedTime: Long = 0
    private val mFrom by lazy {
        requireArguments().getString(
            "from",
            ""
        )
    }
    /**
     * Because this is lazy, the role is fixed at the first read; if isSender changes later, every
     * event still uses the first value.
     */
    val mAnaActionCode by lazy {
        if (userProfileViewModel.isSender) "sender_transfer" else "receiver_transfer"
    }
    private var mDisconnectDialog: TransferDisconnectDialog? = null
    /**
     * Set by release so the next onItemsAdded callback is swallowed once and the flag reset,
     * keeping an exit in progress from recomputing the connection state or opening the disconnect
     * dialog.
     */
    var mIsRelease = false
    val userProfileViewModel: UserProfileViewModel by lazy {
        ViewModelProvider(
            requireActivity()
        )[UserProfileViewModel::class.java]
    }

    val filePickViewModel: FilePickViewModel by lazy {
        ViewModelProvider(
            requireActivity()
        )[FilePickViewModel::class.java]
    }

    /**
     * Its enabledState is observed in initEvent to re-trigger transferFile on the sender side.
     */
    private val networkChangeHelper: WifiStateMonitor by lazy {
        WifiStateMonitor()
    }

    /**
     * Peer used in the previous handleTransferItem call; comparing it with the current one tells
     * the adapter whether the peer switched.
     */
    private var lastUserProfile: UserProfile? = null
    /**
     * Only refreshed when at least one peer is online; it feeds the toolbar title and the
     * disconnect dialog.
     */
    private var username = ""
    /**
     * Mirror of the last peer list received; onBackPressed checks it to decide whether leaving
     * keeps the session alive.
     */
    val userProfileList by lazy { mutableListOf<UserProfile>() }

    private var transferTaskViewAdapter: TransferAdapter? = null

    /**
     * sentBytes at the moment the completion snackbar was last shown, so repeated callbacks for
     * the same finished total show it only once.
     */
    private var transferSizeLastShowSnackBar = 0L

    /**
     * Highest sentBytes already drawn; the size text only moves forward, and this is reset to 0
     * when the total is 0 or a batch completes.
     */
    private var lastTransferedSize = 0L

    /**
     * Built once around this fragment and attached to the arn view in initEvent; the disconnect
     * dialog reaches it by performing a click on that view.
     */
    private val continueClickListener by lazy<(View) -> Unit> {
        SessionClickHandler(this)
    }

    /**
     * Registered in initView and removed in onDestroyView, like the two listeners below it.
     */
    private val onSendProfileListener = object : ViewModelMapListener {
        override fun onViewModelsChanged(sendProfileMap: Map<String, TransferStats>) {
            handleSendProfileMap(sendProfileMap)
        }
    }

    private val onTransferItemListener = object : ProtocolListListener {
        override fun onProtocolsChanged(transferItemList: List<TransferItem>) {
            // Passes a copy so the handler's filtering does not walk the caller's list directly.
            handleTransferItem(transferItemList.toList())
        }
    }

    private val userProfileUpdateListener = object : ViewModelListListener {
        override fun onItemsAdded(userProfileList: MutableList<UserProfile>) {
            // One-shot skip armed by release.
            if (mIsRelease) {
                mIsRelease = false
                return
            }
            handleUserCountChange(userProfileList)
        }

        // Removals are not handled; the connection state is only recomputed from onItemsAdded.
        override fun onItemsRemoved(userProfileList: MutableList<UserProfile>) {

        }
    }

    override fun getContentLayoutId(): Int {
        return R.layout.nd
    }

    /**
     * The exit request and a timeout coroutine share one BooleanRef, and ReleaseAction also
     * receives the timeout job. The coroutine runs on MainScope, not lifecycleScope, so it is not
     * cancelled when this fragment's view goes away.
     */
    private fun release() {
        mIsRelease = true
        val exitNotified = BooleanRef()
        exitNotified.element = false
        val exitJob = MainScope().launch { TimeoutCoroutine(exitNotified).invoke() }
        TransferFacade.transferFile(
            "exit_transfer",
            callback = ReleaseAction(exitJob, exitNotified)
        )
        // Clears the facade flag right after the exit request is issued, without waiting for its
        // callback.
        TransferFacade.clearFlag()
    }

    /**
     * Does nothing when the selection is null or empty. Otherwise it requires
     * ProfileManager.currentProfile to be non-null, because the !! below throws.
     */
    private fun sendIfNeed() = with(TransferFacade) {
        val currentProfile = ProfileManager.currentProfile
        val selectedFiles = filePickViewModel.liveSelectedList.value
        if (!selectedFiles.isNullOrEmpty()) {
            val sendFileList = selectedFiles.map {
                it.toSdkTransferFile()
            }
            this.sendFiles(currentProfile!!, sendFileList)
            // Clears the shared selection so that a later initView does not send the same files
            // again.
            filePickViewModel.clearSelectedFiles()
            selectedFiles.size.let { selectedSize ->
                var videoCount = 0
                var imageCount = 0
                // Counting runs on the IO dispatcher. Only fileType 0 counts as video and 1 as
                // image; other types still add to totalSize.
                lifecycleScope.launch(Dispatchers.IO) {
                    var totalSize = 0L
                    var videoCache = 0
                    selectedFiles.forEach {
                        when (it.fileType) {
                            0 -> {
                                videoCount++
                                if (com.didiglobal.booster.instrument.sharedpreferences.io.b.isEncryptedVideo(
                                        it.path,
                                        requireContext()
                                    )
                                ) {
                                    videoCache++
                                }
                            }

                            1 -> imageCount++
                        }
                        totalSize += it.size
                    }
                    // picCount is the number of videos for which isEncryptedVideo returned false.
                    // For example, 3 videos with 1 flagged and 2 images log total_num 5, video_num
                    // 3, videocount 1, piccount 2 and pic_num 2.
                    val picCount = videoCount - videoCache
                    EventTracker.getInstance().logEventPairs(
                        "task_info",
                        "total_num",
                        selectedSize.toString(),
                        "video_num",
                        videoCount.toString(),
                        "videocount",
                        videoCache.toString(),
                        "piccount",
                        picCount.toString(),
                        "pic_num",
                        imageCount.toString(),
                        "total_size",
                        totalSize.toString(),
                        "item_name",
                        selectedFiles.joinToString(
                            ";"
                        ),
                        "page_from",
                        filePickViewModel.pageFrom
                    )
                }
            }
        }
    }

    /**
     * Hides the toolbar icon first. Returns early while a dialog is already showing, so repeated
     * peer updates do not stack dialogs. The dialog's action performs a click on arn, which runs
     * the listener set in initEvent.
     */
    private fun showDisconnectDialog() {
        ivDisconnect.isGone = true
        if (mDisconnectDialog?.isShowing == true) {
            return
        }
        mDisconnectDialog = TransferDisconnectDialog(
            requireContext(),
            username
        ) {
            requireView().findViewById<TextView>(R.id.arn).performClick()
        }
        mDisconnectDialog!!.show()
    }

    /**
     * Adapter item count at the last auto-scroll; handleTransferItem scrolls only when the count
     * differs from it.
     */
    private var oldSize: Int = 0

    /**
     * Created in initView before any handler can call showDisconnectDialog; reading it earlier
     * would throw UninitializedPropertyAccessException.
     */
    private lateinit var ivDisconnect: SkinColorFilterImageView

    /**
     * Redraws the apn panel from the current peer's TransferStats. The panel is hidden when the
     * map is empty or has no entry for the current sid. Otherwise it shows either the completed
     * layout (progress equals state) or the in-progress layout.
     */
    @SuppressLint("SetTextI18n", "ShowToast")
    fun handleSendProfileMap(
        map: Map<String, TransferStats>,
    ) {
        // 无传输数据
        if (map.isNullOrEmpty()) {
            requireView().findViewById<RelativeLayout>(R.id.apn).isGone =
                true
            return
        }
        val currentUserProfile = ProfileManager.currentProfile
        // 当前用户没有传输数据
        if (currentUserProfile == null || map[currentUserProfile.sid] == null) {
            requireView().findViewById<RelativeLayout>(R.id.apn).isGone =
                true
            return
        }
        requireView().findViewById<RelativeLayout>(R.id.apn).isVisible =
            true
        // Receiving stats for the current peer clears its unread mark.
        userProfileViewModel.cleanUnread(
            currentUserProfile
        )
        val sendProfile = map[currentUserProfile.sid]!!

        com.didiglobal.booster.instrument.c.logInfo(
            "TransferSession",
            "finishFileCount:${sendProfile.progress},totalFileCount:${sendProfile.state}"
        )
        com.didiglobal.booster.instrument.c.logInfo(
            "TransferSession",
            "transferedSize:${sendProfile.sentBytes},totalTransferSize:${sendProfile.totalBytes}"
        )
        val totalSize = sendProfile.totalBytes
        requireView().findViewById<TextView>(R.id.ard).also {
            // A total of 0 shows the acx string and resets the size high-water mark, so the next
            // batch starts counting from zero.
            if (totalSize == 0L) {
                it.text = getString(R.string.acx)
                requireView().findViewById<TextView>(R.id.ard).isVisible = true
                lastTransferedSize = 0
            } else {
                it.isVisible = true
                val transferedSize = sendProfile.sentBytes
                // Smaller or equal values are ignored. For example, callbacks of 5 MB, 4 MB and 6
                // MB draw 5 MB, keep it, then draw 6 MB. formatFileSize's pair is split between
                // ard and aq6.
                if (transferedSize > lastTransferedSize) {
                    val pair = TransferHelper.formatFileSize(
                        transferedSize
                    )
                    requireView().findViewById<TextView>(R.id.ard).text = pair.first
                    requireView().findViewById<TextView>(R.id.aq6).text =
                        pair.second
                    lastTransferedSize = transferedSize
                }
            }
        }

        // In the completed layout, elapsedTime above 60 is divided by 60 and labelled with ack;
        // otherwise it is shown raw with acp. An integer 150 shows 2, while exactly 60 stays 60.
        if (sendProfile.progress == sendProfile.state) {
            requireView().findViewById<TextView>(R.id.aq5).text =
                getString(R.string.act)
            requireView().findViewById<TextView>(R.id.aqy).text =
                getString(R.string.act)
            requireView().findViewById<TextView>(R.id.ah_).text =
                sendProfile.progress.toString()
            requireView().findViewById<TextView>(R.id.aqx).text =
                if (sendProfile.elapsedTime > 60) {
                    (sendProfile.elapsedTime / 60).toString()
                } else {
                    sendProfile.elapsedTime.toString()
                }
            requireView().findViewById<TextView>(R.id.aqz).text =
                if (sendProfile.elapsedTime > 60) {
                    getString(R.string.ack)
                } else {
                    getString(R.string.acp)
                }
            requireView().findViewById<ProgressBar>(R.id.ar4).progress =
                sendProfile.errorCode
            // The bar is hidden and zeroed after completion so that the forward-only check in the
            // other branch starts again from 0 for the next batch.
            requireView().findViewById<ProgressBar>(R.id.ar4).isGone =
                true
            requireView().findViewById<ProgressBar>(R.id.ar4).progress = 0
            lastTransferedSize = 0
            // Persisted counter: the snackbar can be shown only while it is below 3. It also needs
            // at least one received task, sentBytes equal to totalBytes, a non-zero state and a
            // byte count other than the last one shown. With a stored 2 it shows once and stores
            // 3, and it never shows again.
            var transferFinishCount = AudioPreferences.getInt(
                "transfer_finish_count",
                0
            )
            val transferItems = TransferItemManager.transferItems.filterIsInstance<TransferTaskItem>()
            val hasReceivedTasks = transferItems.any {
                !it.isSender
            }
            if (transferFinishCount < 3 && hasReceivedTasks && sendProfile.sentBytes == sendProfile.totalBytes &&
                sendProfile.state != 0 && sendProfile.sentBytes != transferSizeLastShowSnackBar
            ) {
                transferFinishCount++
                AudioPreferences.putInt(
                    "transfer_finish_count",
                    transferFinishCount
                )
                transferSizeLastShowSnackBar = sendProfile.sentBytes
                // Skipped entirely when needsAllFilesAccess returns true, but the counter and the
                // last shown size are still updated above.
                if (!AppUtils.needsAllFilesAccess()) {
                    val snackbar = Snackbar.make(
                        requireView().findViewById<RecyclerView>(R.id.apd),
                        resources.getQuantityString(
                            R.plurals.b,
                            sendProfile.progress
                        ),
                        Snackbar.LENGTH_LONG
                    )
                    // The empty action body only gives the snackbar a button; tapping it dismisses
                    // the snackbar.
                    snackbar.setAction(R.string.a8r) { }
                    val bottomLayout = requireView().findViewById<LinearLayout>(R.id.alv)
                    // Anchored to the alv layout so the snackbar sits above it instead of at the
                    // bottom edge.
                    snackbar.setAnchorView(bottomLayout)
                    snackbar.show()
                }
            }
        } else {
            requireView().findViewById<TextView>(R.id.aq5).text =
                getString(R.string.acs)
            requireView().findViewById<TextView>(R.id.aqy).text =
                getString(R.string.acj)
            // Shows progress over state, for example 3/10, using the same naming the stats object
            // uses.
            requireView().findViewById<TextView>(R.id.ah_).text =
                sendProfile.progress.toString() + "/" + sendProfile.state

            // Uses endTime with the same rule as the completed branch: above 60 it is divided by
            // 60 and labelled with ack.
            requireView().findViewById<TextView>(R.id.aqx).text =
                if (sendProfile.endTime > 60) {
                    (sendProfile.endTime / 60).toString()
                } else {
                    sendProfile.endTime.toString()
                }
            requireView().findViewById<TextView>(R.id.aqz).text =
                if (sendProfile.endTime > 60) {
                    getString(R.string.ack)
                } else {
                    getString(R.string.acp)
                }
            // The bar only moves forward, so a late callback with a smaller errorCode cannot pull
            // it back.
            if (requireView().findViewById<ProgressBar>(R.id.ar4).progress < sendProfile.errorCode) {
                requireView().findViewById<ProgressBar>(R.id.ar4).progress =
                    sendProfile.errorCode
            }
            requireView().findViewById<ProgressBar>(R.id.ar4).isVisible =
                true
        }
    }

    /**
     * Guards the daily counter so each fragment instance adds 1 at most, on its first non-empty
     * item list.
     */
    private var hasReportUsage = false
    fun handleTransferItem(transferItemList: List<TransferItem>) {
        if (transferItemList.isNullOrEmpty()) {
            return
        }

        if (!hasReportUsage) {
            hasReportUsage = true
            LocalStatisticsHelper.incrementDaily("transfer_count")
        }

        val currentUserProfile = ProfileManager.currentProfile
        currentUserProfile?.let {
            userProfileViewModel.cleanUnread(it)
        }

        // Keeps the items whose profile hash matches the current peer's. Both sides fall back to 0
        // on null, so with no current peer only items without a profile pass.
        val data = transferItemList.filter {
            (it.userProfile?.hashCode() ?: 0) == (currentUserProfile?.hashCode() ?: 0)
        }
        // The second argument is true when the peer differs from the previous call, letting the
        // adapter treat the list as a different peer's.
        transferTaskViewAdapter?.notifyDataChanged(
            data.toList(),
            lastUserProfile != currentUserProfile
        )
        lastUserProfile = currentUserProfile
        // Scrolling happens only when the adapter exists and its count changed. For example, going
        // from 4 to 6 items scrolls to getLastTitlePosition and stores 6.
        if (transferTaskViewAdapter == null || transferTaskViewAdapter?.itemCount != oldSize) {
            transferTaskViewAdapter?.let {
                oldSize = it.itemCount
                requireView().findViewById<RecyclerView>(R.id.apd).scrollToPosition(
                    it.getLastTitlePosition()
                )
            }
        }
    }

    /**
     * Statistics are dispatched only when the current sid is non-blank and SendProfileManager has
     * stats for it. release and the navigation below run in every case.
     */
    fun handleTransferPageExit() {
        val items = TransferItemManager.transferItems
        val sid = ProfileManager.currentProfile?.sid
        if (!sid.isNullOrBlank() && SendProfileManager.sendProfileMap.isNotEmpty()) {
            SendProfileManager.sendProfileMap[sid]?.let { sendProfile ->
                val transferTasks = items.filterIsInstance<TransferTaskItem>()
                // item_type is "0" only while modelShareKey equals "MODEL_SHARE_U", which is also
                // the value it is reset to at the end of this method.
                val itemType = if (modelShareKey != "MODEL_SHARE_U") "1" else "0"
                // Each task's itemList holds nested collections, so flatMap followed by flatten
                // yields single items across all tasks.
                val totalItems =
                    transferTasks.flatMap { it.itemList }.flatten().toMutableList()
                StatisticDispatcher.dispatch(
                    "transfer_total_count",
                    mutableMapOf("c1" to totalItems.size.toString())
                )

                // Items in state 2 are counted as successes and grouped by type codes 3, 0, 1, 2
                // and 4 into c1 to c4 and ext0, with ext1 holding the total. Success types [0, 0,
                // 3] give c1 "1", c2 "2" and ext1 "3".
                val successItems = totalItems.filter { it.state == 2 }
                val successCount = successItems.size
                val typeCounts = mutableMapOf(
                    "c1" to successItems.count { it.type == 3 }.toString(),
                    "c2" to successItems.count { it.type == 0 }.toString(),
                    "c3" to successItems.count { it.type == 1 }.toString(),
                    "c4" to successItems.count { it.type == 2 }.toString(),
                    "ext0" to successItems.count { it.type == 4 }.toString(),
                    "ext1" to successCount.toString(),
                    "item_type" to itemType
                )
                StatisticDispatcher.dispatch("transfer_finish_count", typeCounts)

                // The size and time events are sent only when at least one item succeeded.
                if (successCount > 0) {
                    StatisticDispatcher.dispatch(
                        "transfer_finish_size",
                        mutableMapOf("c1" to sendProfile.sentBytes.toString())
                    )
                    StatisticDispatcher.dispatch(
                        "transfer_finish_use_time",
                        mutableMapOf("c1" to sendProfile.elapsedTime.toString())
                    )
                    StatisticDispatcher.dispatch(
                        "transfer_finish_speed",
                        mutableMapOf("c1" to sendProfile.startTime.toString())
                    )
                }

                // Tasks are split by whether fromSid or toSid equals the delegate's subtitle. c1
                // counts tasks and c2 counts their flattened items.
                val sendTasks =
                    transferTasks.filter { it.fromSid == (TransferFacade.delegate?.subtitle ?: "") }
                if (sendTasks.isNotEmpty()) {
                    StatisticDispatcher.dispatch(
                        "transfer_finish_send_window", mutableMapOf(
                            "c1" to sendTasks.size.toString(),
                            "c2" to sendTasks.flatMap { it.itemList }.flatten().size
                                .toString(),
                        )
                    )
                }

                val receiveTasks =
                    transferTasks.filter { it.toSid == (TransferFacade.delegate?.subtitle ?: "") }
                if (receiveTasks.isNotEmpty()) {
                    StatisticDispatcher.dispatch(
                        "transfer_finish_receive_window", mutableMapOf(
                            "c1" to receiveTasks.size.toString(),
                            "c2" to receiveTasks.flatMap { it.itemList }.flatten().size
                                .toString(),
                        )
                    )
                }

                // Items in state 4 count as failures. c2 takes TransferUtils.saveOnSdcard when
                // savePath is empty; otherwise it takes the "save_on_sdcard" int from the "spfile"
                // preferences.
                val failedItems = totalItems.filter { it.state == 4 }
                if (failedItems.isNotEmpty()) {
                    StatisticDispatcher.dispatch(
                        "transfer_finish_error_count", mutableMapOf(
                            "c1" to failedItems.size.toString(),
                            "c2" to (if (TextUtils.isEmpty(TransferUtils.savePath)) TransferUtils.saveOnSdcard else com.didiglobal.booster.instrument.c.getSharedPreferences(
                                ShareCommonUtils.getApplication(),
                                "spfile",
                                0
                            ).getInt("save_on_sdcard", 0)).toString()
                        )
                    )
                }

                // Reuses the same map sent as transfer_finish_count.
                StatisticDispatcher.dispatch(
                    "act_click",
                    typeCounts
                )

                // Preloading runs only if at least one item on the receiving side reached state 2.
                if (transferTasks.filter { !it.isSender }
                        .flatMap { it.itemList }.flatten()
                        .any { it.state == 2 }) {
                    VideoDataManager.preloadVideosWithFlag(false)
                }
            }
        }

        // release runs before navigating away, so the exit request is issued even if navigation
        // falls back.
        release()
        try {
            // getBackStackEntry throws when ar9 is not on the back stack, and the catch then falls
            // back to the base class's back handling.
            findNavController().getBackStackEntry(R.id.ar9)
            findNavController().navigateSafe(R.id.action_transfer_session_pop_to_main)
        } catch (e: Exception) {
            super.onBackPressed()
        }
        modelShareKey = "MODEL_SHARE_U"
    }

    /**
     * Replaces the mirrored list and then recomputes the connect text. The current peer being
     * online shows a76; any other case opens the disconnect dialog and shows aaa. With no online
     * peers, username keeps its previous value for the title.
     */
    fun handleUserCountChange(userProfileList: List<UserProfile>) {
        com.didiglobal.booster.instrument.c.logInfo(TAG, "handleUserCountChange size:${userProfileList.size}")
        this.userProfileList.clear()
        this.userProfileList.addAll(userProfileList)
        val onlineUserProfiles = userProfileList.filter { it.online }
        if (onlineUserProfiles.isNotEmpty()) {
            username = ProfileManager.currentProfile?.username ?: ""
            val sid: String = ProfileManager.currentProfile?.sid ?: ""
            val connectText: TextView = requireView().findViewById(R.id.arn)
            if (onlineUserProfiles.any { it.sid == sid }) {
                connectText.text = getText(R.string.a76)
            } else {
                showDisconnectDialog()
                connectText.text = getString(R.string.aaa)
            }
        } else {
            showDisconnectDialog()
            val connectText: TextView = requireView().findViewById(R.id.arn)
            connectText.text = getString(R.string.aaa)
        }
        toolBar.setTitle(username)
    }

    /**
     * setOnSafeClickListener wraps continueClickListener for the arn view. On each enabledState
     * emission this side calls transferFile only when it is the sender, and the emitted value
     * itself is not read.
     */
    override fun initEvent() {
        val connectText = requireView().findViewById<TextView>(R.id.arn)
        com.didiglobal.booster.instrument.sharedpreferences.io.b.setOnSafeClickListener(
            connectText,
            0,
            continueClickListener,
            1
        )
        networkChangeHelper.enabledState.observe(
            this
        ) {
            if (userProfileViewModel.isSender) {
                TransferFacade.transferFile("")
            }
        }
    }

    /**
     * Order matters here. The view, adapter and ivDisconnect are set up before the listeners are
     * added. The initial handleUserCountChange and sendIfNeed run after the listeners, so updates
     * caused by sending reach the handlers.
     */
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        requireView().findViewById<View>(R.id.sa).isGone = true
        onViewCreatedTime = System.currentTimeMillis()
        toolBar.setLeftIconResource(R.drawable.a2v)
        ivDisconnect = SkinColorFilterImageView(requireContext())
        ivDisconnect.setImageResource(R.drawable.a2w)
        ivDisconnect.isVisible = true
        toolBar.setRightViews(ivDisconnect)

        transferTaskViewAdapter = TransferAdapter()
        val tvSaveLocation = requireView().findViewById<TextView>(R.id.arn)
        val normalGradientBg = DrawableUtils.createRippleBackground(
            radius = DimensionUtils.dpToPxInt(4),
            color = Color.TRANSPARENT,
            strokeColor = getThemeColor(R.color.divider),
            strokeWidth = DimensionUtils.dpToPxInt(1)
        )
        tvSaveLocation.background = normalGradientBg
        // Three background schemes: the default skin (empty skinName), a non-default light skin
        // and a non-default dark skin, each deciding which of alv, apn and apd get tinted and
        // whether sc shows.
        val isDefaultSkin = SkinPreference.getInstance().skinName.isEmpty()
        if (isDefaultSkin) {
            requireView().findViewById<LinearLayout>(R.id.alv).setBackgroundColor(Color.TRANSPARENT)
            requireView().findViewById<RelativeLayout>(R.id.apn)
                .setBackgroundColor(resources.getColor(R.color.white_10_p))
            requireView().findViewById<View>(R.id.sc).isGone = true
        } else {
            if (!SkinManager.isDarkMode()) {
                requireView().findViewById<LinearLayout>(R.id.alv)
                    .setBackgroundColor(Color.TRANSPARENT)
                requireView().findViewById<RelativeLayout>(R.id.apn)
                    .setBackgroundColor(Color.TRANSPARENT)
                requireView().findViewById<View>(R.id.sc).isVisible =
                    true
            } else {
                requireView().findViewById<RecyclerView>(R.id.apd)
                    .setBackgroundColor(resources.getColor(R.color.white_10_p))
                requireView().findViewById<RelativeLayout>(R.id.apn)
                    .setBackgroundColor(Color.TRANSPARENT)
                requireView().findViewById<View>(R.id.sc).isGone = true
            }
        }
        requireView().findViewById<RecyclerView>(R.id.apd).layoutManager =
            LinearLayoutManager(
                context
            )
        requireView().findViewById<RecyclerView>(R.id.apd).adapter =
            transferTaskViewAdapter
        val progressColor = "#1affffff".toColorInt()
        val colorAccent = SkinResources.getColor(context, R.color.colorAccent)
        requireView().findViewById<ProgressBar>(R.id.ar4).progressDrawable =
            DrawableUtils.createProgressDrawable(
                progressColor, 0, 0, 0, colorAccent, 0
            )
        // Listeners are added through TransferFacade; onDestroyView removes them from the manager
        // lists directly.
        TransferFacade.also {
            it.addSessionListener(onSendProfileListener)
            it.addTransferListener(onTransferItemListener)
            it.addUpdateListener(userProfileUpdateListener)
        }
        FileTransferManager.isRunning = true
        // Seeds the connection state from the facade's current peers instead of waiting for the
        // first onItemsAdded.
        handleUserCountChange(TransferFacade.getUserProfiles())
        sendIfNeed()
        EventTracker.getInstance()
            .logEventPairs(mAnaActionCode, "act", "imp", "from", mFrom)
    }

    /**
     * If the current sid is still in the mirrored list, whatever its online flag, back only pops
     * MainActivity's nav stack and the session keeps running. Otherwise the session is released
     * and the default back handling runs.
     */
    override fun onBackPressed() {
        val currentProfile = ProfileManager.currentProfile
        val sid = currentProfile?.sid ?: ""
        if (userProfileList.any {
                it.sid == sid
            }) {
            EventTracker.getInstance()
                .logEvent(mAnaActionCode, "act", "background")
            (requireActivity() as MainActivity).navController?.popBackStack()
            return
        }
        release()
        super.onBackPressed()
    }

    override fun onDestroyView() {
        // The dialog is dismissed before the view goes away so it does not outlive its window.
        mDisconnectDialog?.dismiss()
        super.onDestroyView()
        // The listeners come off the three managers' collections here, so no callback calls
        // requireView after the view is destroyed.
        onSendProfileListener.let {
            SendProfileManager.sendProfileListeners.remove(it)
        }
        onTransferItemListener.let {
            TransferItemManager.transferItemListeners.remove(it)
        }
        userProfileUpdateListener.let {
            ProfileManager.userProfileUpdateListeners.remove(it)
        }
    }

    override fun onResume() {
        super.onResume()
        // Forces a full rebind because items may have changed while the screen was paused.
        transferTaskViewAdapter?.notifyDataSetChanged()
    }

    /**
     * Only the right view at index 0 is handled. A transfer counts as running if any flattened
     * item is in state 1. In that case the user must confirm the exit, and cancel does nothing;
     * otherwise the exit runs directly.
     */
    override fun onTitleRightViewClick(view: View, which: Int) {
        if (which == 0) {
            val transferItems = TransferItemManager.transferItems
            val isTransferring = transferItems
                    .filterIsInstance<TransferTaskItem>()
                    .flatMap { it.itemList }.flatten()
                .any { it.state == 1 }

            val tracker = EventTracker.getInstance()
            if (isTransferring) {
                tracker.logEvent(mAnaActionCode, "act", "exit")
                NormalTipDialog(
                    context = requireContext(),
                    title = "",
                    msg = getString(R.string.a7i),
                    normalClickListener = object : NormalTipDialog.NormalClickCallback {
                        override fun onConfirm() {
                            EventTracker.getInstance()
                                .logEvent(mAnaActionCode, "act", "exit_ok")
                            handleTransferPageExit()
                        }

                        override fun onCancel() {}
                    },
                    positiveText = getString(R.string.a7j),
                    negativeText = getString(R.string.oc)
                ).show()
            } else {
                tracker.logEvent(mAnaActionCode, "act", "exit_direct")
                handleTransferPageExit()
            }
        }
    }
}
