/*
 * Shows a panel for the current video's subtitles. From this panel the user can shift subtitle
 * timing, pick a local or embedded subtitle, and open the translate, help, online, select and
 * customization dialogs. The presenter is resolved from the session tag, and initView fills labels
 * and row visibility from the presenter's history and track info. Offset edits come from the two
 * LongPressViews and the abg EditText. They all meet in curOffsetTime, which holds seconds with
 * one decimal and is converted to milliseconds for updateOffsetListener and setSubtitle. The
 * fromIcon flag keeps the text watcher from reacting to text set by plusTime and subTime. The
 * hasClick and hasInput flags collect events that onDismiss reports and then clears.
 */
package com.galrifen.pl.ui.subtitle.ui

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.os.Bundle
import android.os.Environment
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.documentfile.provider.DocumentFile
import androidx.lifecycle.lifecycleScope
import com.veltetor.videoplaymd.R
import com.galrifen.bs.AppGlobals
import com.galrifen.feature.xscoped.copyFile
import com.galrifen.base.utils.isValidString
import com.galrifen.base.utils.needsAllFilesAccess
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.feature.xscoped.fas.FileCompatAPI
import com.galrifen.feature.xscoped.fas.api.SAFFileAPI
import com.galrifen.pl.base.dialog.BaseChildDialogFragment
import com.galrifen.pl.base.utils.ActivityStack
import com.galrifen.pl.base.utils.ToastUtils
import com.galrifen.pl.ui.isTranslateEnabled
import com.galrifen.pl.ui.model.SubtitleCustomization
import com.galrifen.pl.ui.mvp.CastPlayerPresenter
import com.galrifen.pl.ui.mvp.PlayerPresenter
import com.galrifen.pl.ui.room.manager.RoomDatabaseManager
import com.galrifen.pl.ui.subtitle.helper.SubtitlePathUtils
import com.galrifen.pl.ui.subtitle.viewmodel.LanguageModelViewModel
import com.galrifen.pl.ui.ui.dialog.FileSelectorDialog
import com.galrifen.pl.ui.ui.dialog.SubtitleTranslateDialog
import com.galrifen.pl.ui.ui.dialog.SubtitleTranslateHelpDialog
import com.galrifen.pl.ui.ui.widget.LongPressView
import com.galrifen.pl.ui.utils.SubtitleExtensions
import com.galrifen.pl.ui.utils.getOriginalPath
import java.io.File
import java.io.FileOutputStream
import java.math.BigDecimal
import java.util.UUID
import kotlin.math.abs
import kotlinx.coroutines.launch

class SubtitleSettingDialogFragment : BaseChildDialogFragment(), View.OnClickListener {

    /**
     * Read from the fragment arguments, falling back to an empty string when the key is absent;
     * newInstance and the dialogs opened from here all pass it under "session_tag".
     */
    val sessionTag by lazy { requireArguments().getString("session_tag", "") }
    /**
     * Lazy, so the first access fixes the choice: fullScreen must already be set by then, or the
     * cast presenter is cached for the fragment's lifetime.
     */
    val mPresenter: PlayerPresenter by lazy {
        if (fullScreen) {
            PlayerPresenter.getPresenter(sessionTag)
        } else {
            CastPlayerPresenter.getInstance()
        }
    }

    /**
     * Largest allowed offset in seconds. It is derived from the duration in milliseconds, divided
     * by 1000 and rounded half-up to one decimal. For example, 125460 ms becomes 125.5 s. A
     * missing duration falls back to 999900f, and that value or anything above it yields 999.9.
     */
    val maxOffset by lazy {
        var durationTime = mPresenter.videoInfo?.videoInfo?.durationTime?.toFloat() ?: 999900f
        if (durationTime > 999900f) {
            999.9f
        } else {
            BigDecimal((durationTime / 1000).toString()).setScale(1, BigDecimal.ROUND_HALF_UP)
                .toFloat()
        }
    }

    /**
     * Current subtitle shift in seconds; updateTimeText keeps it rounded to one decimal, and it is
     * multiplied by 1000 wherever a millisecond value is needed.
     */
    private var curOffsetTime = 0F

    /**
     * Set by plusTime and subTime just before they rewrite the EditText, so that the watcher
     * consumes the flag and skips that one change.
     */
    private var fromIcon = false
    private var hasClickPlus = false
    private var hasClickSub = false
    private var hasInput = false
    private var subtitleCustomizationDialog: SubtitleCustomizationDialogFragment? = null
    var updateOffsetListener: ((offset: Long) -> Unit)? = null
    var customizationListener: ((SubtitleCustomization) -> Unit)? = null
    var resetAllListener: (() -> Unit)? = null
    /**
     * Built as a new list from SubtitleExtensions.subtitleExtensions, so addSubtitleType grows
     * this dialog's filter without touching that source list.
     */
    private val subtitleTypeList = arrayListOf<String>().apply {
        addAll(SubtitleExtensions.subtitleExtensions)
    }

    /**
     * Adds a type only once; the list feeds both FileSelectorDialog and the extension check on
     * picked documents.
     */
    fun addSubtitleType(type: String) {
        if (!subtitleTypeList.contains(type)) {
            subtitleTypeList.add(type)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.do_rr0
    }

    override fun getWidth(): Int {
        // In portrait the dialog spans the full width, and its height is half of what
        // getScreenHeight returns. Landscape swaps the two: half the getScreenWidth value across
        // and full height.
        return if (isPortrait()) {
            ViewGroup.LayoutParams.MATCH_PARENT
        } else {
            com.didiglobal.booster.instrument.sharedpreferences.io.b.getScreenWidth(requireContext()) / 2
        }
    }

    override fun getHeight(): Int {
        return if (isPortrait()) {
            com.didiglobal.booster.instrument.sharedpreferences.io.b.getScreenHeight(requireContext()) / 2
        } else {
            ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    override fun initEvent() {
        super.initEvent()
        requireView().findViewById<ImageView>(R.id.oo).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.abn).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.aa2).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.p0).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.a8w).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.a7m).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.a8z).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.aa1).setOnClickListener(this)
        // For action states 0 and 3 the step is also pushed through updateSubtitleSyncDuration;
        // any other state only changes the shown value, so repeated steps are not each sent out.
        requireView().findViewById<LongPressView>(R.id.z3).onActionListener = { actionState ->
            when (actionState) {
                0, 3 -> {
                    plusTime()
                    updateSubtitleSyncDuration()
                }
                else -> plusTime()
            }
        }
        requireView().findViewById<LongPressView>(R.id.z4).onActionListener = { actionState ->
            when (actionState) {
                0, 3 -> {
                    subTime()
                    updateSubtitleSyncDuration()
                }
                else -> subTime()
            }
        }
        requireView().findViewById<EditText>(R.id.abg).apply {
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                // Turns typed text into curOffsetTime. The "s" suffix is stripped, so "12.5s"
                // parses as 12.5. Text that fails to parse throws, and the exception is caught and
                // logged, which leaves curOffsetTime unchanged.
                override fun afterTextChanged(s: Editable?) {
                    //适配第一次点击 还没点击到文字
                    if (fromIcon) {
                        // The change came from plusTime or subTime, which already set
                        // curOffsetTime, so only the flag is cleared.
                        fromIcon = false
                        return
                    }
                    try {
                        hasInput = true
                        val timeString = s!!.toString().replace("s", "")
                        // Empty input is rewritten to "0s"; that setText runs this watcher again
                        // before the offset is zeroed here.
                        if (com.didiglobal.booster.instrument.c.isNullOrEmpty(timeString)) {
                            requireView().findViewById<EditText>(R.id.abg).setText("${0}s")
                            curOffsetTime = 0f
                        } else {
                            var time = timeString.toFloat()
                            // Out-of-range values are clamped and written back. For example, with
                            // maxOffset 60.0, typing 75 shows a toast and sets the text to
                            // "60.0s". That setText re-enters this watcher, and the second pass
                            // finds 60.0 in range.
                            if (time > maxOffset) {
                                ToastUtils.showToast(getString(R.string.ae5))
                                time = maxOffset
                                requireView().findViewById<EditText>(R.id.abg).setText("${maxOffset}s")
                                // The cursor goes to the end of the clamped text.
                                requireView().findViewById<EditText>(R.id.abg).setSelection(requireView().findViewById<EditText>(R.id.abg).text.length)
                            }
                            if(time < -maxOffset){
                                ToastUtils.showToast(getString(R.string.ae5))
                                time = -maxOffset
                                requireView().findViewById<EditText>(R.id.abg).setText("${-maxOffset}s")
                                requireView().findViewById<EditText>(R.id.abg).setSelection(requireView().findViewById<EditText>(R.id.abg).text.length)
                            }
                            curOffsetTime = time
                            updateSubtitleSyncDuration()
                        }
                    } catch (e: Exception) {
                        com.didiglobal.booster.instrument.c.logInfo(TAG, e.message)
                    }
                }

            })
        }
    }

    /**
     * Leaves at once when the presenter has no video info. Otherwise it takes one of three
     * branches: an external subtitle file is selected, an embedded track is chosen, or neither,
     * which falls to clearSubtitle. Close-button and translate visibility are settled after that.
     */
    override fun initView(savedInstanceState: Bundle?) {
        val videoInfo = mPresenter.videoInfo
        if (videoInfo == null) {
            dismiss()
            return
        }
        val trackInfo = mPresenter.getTrackInfo()
        val trackSelected = trackInfo?.name
        var subtitlePath = videoInfo.videoInfo.historyInfo?.subbtitlePath
        // An invalid stored path is also cleared in the history info, so later readers such as
        // openFileSelector see null instead.
        if (!subtitlePath.isValidString()) {
            videoInfo.videoInfo.historyInfo?.subbtitlePath = null
            subtitlePath = null
        }
        if (mPresenter.isSubtitleSelected()) {
            //获取当前字幕名字，显示在界面
            val isSelected = File(subtitlePath!!)
            //设置字幕名
            if (isSelected.exists()) {
                requireView().findViewById<TextView>(R.id.a8w).text = isSelected.name
            } else {
                requireView().findViewById<TextView>(R.id.a8w).text = subtitlePath
            }
            //设置字幕偏移
            curOffsetTime = ((videoInfo.videoInfo.historyInfo?.subbtitleOffset ?: 0L) / 1000f)
            updateTimeText()

            requireView().findViewById<ImageView>(R.id.a7l).visibility =
                if (LanguageModelViewModel.isFirstTranslate(requireContext())) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            //翻译按钮可点击 显示选择语言的item
            requireView().findViewById<ConstraintLayout>(R.id.a7g).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.a7g).alpha = 1F
            requireView().findViewById<View>(R.id.a7k).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.a7g).setOnClickListener {
                LanguageModelViewModel.handleFirstTranslate(requireContext())
                SubtitleTranslateDialog(requireContext(), sessionTag).show()
                PublishHostLocator.getHostBuilder("subtitle_translate").put(
                    "item_src", SubtitlePathUtils.getSubtitlePath(sessionTag)
                ).put("act", "translate").build()
                dismiss()
            }
            //展示翻译字幕的语言
            lifecycleScope.launch {
                val languageCode =
                    LanguageModelViewModel.getSelectedLanguageCode(requireContext())
                val languageModel =
                    RoomDatabaseManager.getInstance().languageModelDao.getLanguageModel(languageCode)
                val id = subtitlePath + "_" + languageCode
                val result = RoomDatabaseManager.getInstance().translateContentModelDao.getById(id)
                if (result != null) {
                    requireView().findViewById<TextView>(R.id.a_b).text = languageModel?.languageName ?: ""
                }
            }

            //显示设置栏
            val editTextIndex =
                requireView().findViewById<ConstraintLayout>(R.id.hq).indexOfChild(requireView().findViewById(R.id.sc))
            val childCount = requireView().findViewById<ConstraintLayout>(R.id.hq).childCount
            // Every child of hq from the index of sc through the last child becomes visible in the
            // file-subtitle case.
            for (i in editTextIndex until childCount) {
                requireView().findViewById<ConstraintLayout>(R.id.hq).getChildAt(i).visibility = View.VISIBLE
            }
            if (!fullScreen) {
                requireView().findViewById<ConstraintLayout>(R.id.a7g).visibility = View.GONE
                hideAdvanceSetting()
            }
        } else {
            // An embedded track counts as chosen when its name is non-empty and not "-1".
            if (!com.didiglobal.booster.instrument.c.isNullOrEmpty(trackSelected) && trackSelected != "-1") {
                val curStack =
                    mPresenter.getTrackInfo()!!.items.filter {
                        it.title == mPresenter.getTrackInfo()!!.name
                    }

                val mediaItem = curStack[0]
                com.didiglobal.booster.instrument.c.logDebug(
                    TAG,
                    "selectedSubtitleTrack  mimeType = ${mediaItem.url} language = ${mediaItem.mimeType} displayLanguage = ${mediaItem.quality}  languageName = ${mediaItem.thumbnailUrl}"
                )

                //ass字幕格式，字幕高级设置==》灰
                if (mediaItem.url == "text/x-ssa") {
                    requireView().findViewById<TextView>(R.id.a8z).alpha = 0.3f
                } else {
                    requireView().findViewById<TextView>(R.id.a8z).alpha = 1f
                }

                //字幕语言，显示在界面
                val displayLanguage = if (com.didiglobal.booster.instrument.c.isNullOrEmpty(mediaItem.thumbnailUrl)) {
                    mediaItem.quality
                } else {
                    mediaItem.thumbnailUrl
                }
                requireView().findViewById<TextView>(R.id.a8w).text = displayLanguage

                //获取字幕偏移
                curOffsetTime = ((videoInfo.videoInfo.historyInfo?.subbtitleOffset ?: 0L) / 1000f)
                updateTimeText()

                //隐藏设置栏
                hideAdvanceSetting()
                val editTextIndex =
                    requireView().findViewById<ConstraintLayout>(R.id.hq).indexOfChild(requireView().findViewById(R.id.sd))
                val childCount = requireView().findViewById<ConstraintLayout>(R.id.hq).childCount
                for (i in editTextIndex until childCount) {
                    requireView().findViewById<ConstraintLayout>(R.id.hq).getChildAt(i).visibility = View.VISIBLE
                }
                requireView().findViewById<ConstraintLayout>(R.id.a7g).visibility = View.GONE
                if (!fullScreen) {
                    hideAdvanceSetting()
                }
                initTranslateViewState()
            } else {
                initTranslateViewState()
                clearSubtitle()
            }
        }
        val dataList = mPresenter.getTrackInfo()?.items
        // With no track items, closing is offered only when a non-blank subtitle path is stored;
        // any track list makes it available.
        val canClose = if (dataList.isNullOrEmpty()) {
            val subtitlePath = videoInfo.videoInfo.historyInfo?.subbtitlePath
            subtitlePath != null && subtitlePath.isNotBlank()
        } else {
            true
        }
        if (canClose) {
            requireView().findViewById<ImageView>(R.id.p0).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.a8w).isEnabled = true
        } else {
            requireView().findViewById<ImageView>(R.id.p0).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.a8w).isEnabled = false
        }
        // Runs last, so this flag decides the final visibility of a7g and a7k over whatever the
        // branches above set.
        if (isTranslateEnabled) {
            requireView().findViewById<ConstraintLayout>(R.id.a7g).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.a7k).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.a7g).visibility = View.GONE
            requireView().findViewById<View>(R.id.a7k).visibility = View.GONE
        }
    }

    /**
     * Hides children of hq from the index of sc up to, but not including, the index of se.
     */
    private fun hideAdvanceSetting() {
        val settingStartIndex =
            requireView().findViewById<ConstraintLayout>(R.id.hq).indexOfChild(requireView().findViewById(R.id.sc))
        val settingEndIndex =
            requireView().findViewById<ConstraintLayout>(R.id.hq).indexOfChild(requireView().findViewById(R.id.se))
        for (i in settingStartIndex until settingEndIndex) {
            requireView().findViewById<ConstraintLayout>(R.id.hq).getChildAt(i).visibility = View.GONE
        }
    }

    /**
     * No subtitle is active: the label falls back to string q1, the offset goes to zero, and the
     * settings rows are hidden.
     */
    private fun clearSubtitle() {
        requireView().findViewById<TextView>(R.id.a8w).text = requireContext().getString(R.string.q1)
        curOffsetTime = 0F
        updateTimeText()
        hideAdvanceSetting();
    }

    /**
     * In full screen the translate row stays visible but dimmed to 0.3. Its click listener is
     * replaced with a toast, so translation cannot start without a selected subtitle file.
     */
    private fun initTranslateViewState() {
        if (fullScreen) {
            requireView().findViewById<ImageView>(R.id.a7l).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.a7g).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.a7g).alpha = 0.3f
            requireView().findViewById<View>(R.id.a7k).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.a7g).setOnClickListener {
                ToastUtils.showToast(requireContext().getString(R.string.a4l))
            }
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.a7g).visibility = View.GONE
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // These cases return early: closing dismisses on its own, and openFileSelector
            // dismisses once its flow ends.
            R.id.oo, R.id.abn -> {
                dismissAllowingStateLoss()
                return
            }
            R.id.aa2 -> {
                openFileSelector()
                return
            }
            R.id.a7m -> {
                SubtitleTranslateHelpDialog(requireContext(), sessionTag).apply {
                    // When the help dialog closes, this fragment is passed to showDialog again
                    // together with the current activity.
                    setOnDismissListener {
                        ActivityStack.getInstance().currentActivity?.let {
                            com.didiglobal.booster.instrument.sharedpreferences.io.b.showDialog(
                                this@SubtitleSettingDialogFragment, it, null, 2
                            )
                        }
                    }
                    show()
                    PublishHostLocator.getHostBuilder("subtitle_translate").put(
                        "item_src", SubtitlePathUtils.getSubtitlePath(
                            sessionTag
                        )
                    ).put("act", "help").build()
                }

            }

            R.id.aa1 -> SubtitleOnlineDialog(
                requireContext(),
                !fullScreen,
                sessionTag,
                "subtitle_setting"
            ).show()

            // Unlike the customization dialog below, the select dialog receives this fragment as
            // its parentDialog.
            R.id.p0, R.id.a8w -> {
                //选择已有字幕栏
                PublishHostLocator.getHostBuilder("play_action")
                    .put("type", "video")
                    .put("from", "video_play")
                    .put("act", "subtitle_select").setMode(5)
                val selectDialog = SubtitleSelectDialogFragment()
                val bundle = Bundle()
                bundle.putString("session_tag", sessionTag)
                selectDialog.arguments = bundle
                selectDialog.fullScreen = fullScreen
                selectDialog.parentDialog = this
                com.didiglobal.booster.instrument.sharedpreferences.io.b.showDialog(selectDialog, requireContext(), null, 2)
            }

            R.id.a8z -> {
                // Stays open and only toasts while a8z is dimmed; see the "text/x-ssa" check in
                // initView.
                if (requireView().findViewById<TextView>(R.id.a8z).alpha != 1F) {
                    ToastUtils.showToast(requireContext().getString(R.string.a4l))
                    return
                }
                val customizationDialog = SubtitleCustomizationDialogFragment()
                val bundle = Bundle()
                bundle.putString("session_tag", sessionTag)
                customizationDialog.arguments = bundle
                subtitleCustomizationDialog = customizationDialog
                subtitleCustomizationDialog!!.fullScreen = fullScreen
                subtitleCustomizationDialog!!.customizationListener = customizationListener
                subtitleCustomizationDialog!!.resetAllListener = resetAllListener
                // Passes on this dialog's own parentDialog rather than this dialog.
                subtitleCustomizationDialog!!.parentDialog = parentDialog
                com.didiglobal.booster.instrument.sharedpreferences.io.b.showDialog(
                    subtitleCustomizationDialog!!, requireContext(), null, 2
                )
            }

            else -> return
        }
        // Reached by the help, online, select and customization cases; the branches that return
        // skip it.
        dismiss()
    }

    private fun openFileSelector() {
        // Runs in lifecycleScope because the document pick suspends. Without history info the
        // coroutine stops and the dialog is not dismissed.
        lifecycleScope.launch {
            val videoInfo = mPresenter.videoInfo!!.videoInfo
            val videoHistoryInfo = videoInfo.historyInfo ?: return@launch
            PublishHostLocator.getHostBuilder("subtitle_action").put("act", "click_select_file").build()
            val localPath =
                if (videoHistoryInfo.subbtitlePath.isNullOrEmpty()) videoInfo.path else videoHistoryInfo.subbtitlePath
            val subFile = File(localPath)
            // Priority for the start folder is the parent of the original path, then "" when the
            // local file is missing, then the local file's parent.
            val initialPath = if (!videoInfo.getOriginalPath().isNullOrEmpty()) {
                File(videoInfo.getOriginalPath()).parentFile.absolutePath
            } else if (!subFile.exists()) {
                ""
            } else File(localPath).parentFile.absolutePath

            // When needsAllFilesAccess() is false, the in-app FileSelectorDialog is used, filtered
            // by subtitleTypeList. Its pick goes straight to selectFileCallback.
            if (!needsAllFilesAccess()) {
                val selectDialog =
                    FileSelectorDialog(
                        requireContext(),
                        initialPath,
                        videoHistoryInfo.subbtitlePath,
                        subtitleTypeList.toTypedArray()
                    ) {
                        selectFileCallback(it)
                    }
                selectDialog.show()
                dismiss()
                return@launch
            }

            com.didiglobal.booster.instrument.c.logDebug("x_scoped", "XScopedStorageManager safApi")
            val safApi = SAFFileAPI
            val documentFile = safApi.pickDocument(requireActivity() as AppCompatActivity, arrayOf(), initialPath)
            // A cancelled pick simply closes this dialog.
            if (documentFile == null) {
                dismiss()
                return@launch
            }
            // Accepts the document only if its name ends with one of the known subtitle types.
            // Otherwise a toast is shown and the dialog stays open.
            val isTargetFile = subtitleTypeList.any {
                documentFile.name?.endsWith(it) == true
            }
            if (!isTargetFile) {
                ToastUtils.showResToast(R.string.aee)
                return@launch
            }
            com.didiglobal.booster.instrument.c.logDebug("x_scoped", "XScopedStorageManager fileApi")
            // 如果全部文件访问权限开启了，可以转化为 文件，直接使用。不需要复制了
            val fileApi = FileCompatAPI
            var targetPath = fileApi.uriToPath(documentFile.uri)
            // Uses the direct path when it resolves to an existing readable file. Otherwise it
            // targets a file in the app's Movies folder from toInternalFile.
            val targetFile = let {
                val safFile = targetPath?.let { File(it) }
                if (safFile == null || !safFile.exists() || !safFile.canRead()) {
                    toInternalFile(documentFile)
                } else {
                    safFile
                }
            }
            targetFile.parentFile?.mkdirs()
            // Copies the document's content into the target only when the target cannot be read
            // yet, using a 1024 buffer. When the resolver returns no stream, the coroutine ends
            // without dismissing.
            if (!targetFile.canRead()) {
                val inputStream =
                    AppGlobals.context.contentResolver.openInputStream(documentFile.uri) ?: return@launch
                val fileOutputStream = FileOutputStream(targetFile)
                copyFile(inputStream, fileOutputStream, 1024) {}
            }
            if (targetFile.exists()) {
                PublishHostLocator.getHostBuilder("authorize_success").put("from", "subtitle").build()
                selectFileCallback(targetFile)
            }
            dismiss()
        }
    }

    /**
     * Each of the three flags yields at most one event per showing. They are reset so that a later
     * showing of the same instance starts clean.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (hasClickPlus) PublishHostLocator.getHostBuilder("play_action").put(
            "act",
            "subtitle_time_up"
        ).setMode(5)
        if (hasClickSub) PublishHostLocator.getHostBuilder("play_action").put(
            "act",
            "subtitle_time_down"
        ).setMode(5)
        if (hasInput) PublishHostLocator.getHostBuilder("play_action").put(
            "act",
            "subtitle_time_input"
        ).setMode(5)
        hasClickPlus = false
        hasClickSub = false
        hasInput = false
    }

    /**
     * Target in the app-specific external Movies directory, named after the document, or a random
     * UUID with ".srt" when the document has no name. Equal names map to the same path.
     */
    fun toInternalFile(fd: DocumentFile): File {
        val folder = requireContext().getExternalFilesDir(Environment.DIRECTORY_MOVIES)
        return File(folder, "${fd.name ?: "${UUID.randomUUID()}.srt"}")
    }

    fun selectFileCallback(selectFile: File) {
        PublishHostLocator.getHostBuilder("subtitle_action").put(
            "act",
            "select_file"
        ).build()
        // Passes the current offset along with the new file, so the timing already set is kept.
        // For example, 1.5 s is sent as 1500 ms to both the presenter and updateOffsetListener.
        mPresenter.setSubtitle(selectFile.absolutePath, (curOffsetTime * 1000).toLong())
        updateOffsetListener?.invoke((curOffsetTime * 1000).toLong())
    }

    fun plusTime() {
        // The bound is checked before stepping. With maxOffset 5.0 and the value at 4.9, one more
        // press gives 5.0, and the next press only toasts.
        if (curOffsetTime < maxOffset) {
            fromIcon = true
            hasClickPlus = true
            curOffsetTime += 0.1f
            updateTimeText()
        } else {
            ToastUtils.showToast(getString(R.string.ae5))
        }
    }

    fun subTime() {
        // Mirror of plusTime, using the negative bound.
        if (curOffsetTime > -maxOffset) {
            fromIcon = true
            hasClickSub = true
            curOffsetTime -= 0.1f
            updateTimeText()
        } else {
            ToastUtils.showToast(getString(R.string.ae5))
        }
    }

    @SuppressLint("SetTextI18n")
    private fun updateTimeText() {
        // Float steps of 0.1 drift, so the value is rounded half-up to one decimal through its
        // string form and stored back. A sum such as 1.3000001 becomes 1.3, and then the text is
        // rewritten.
        curOffsetTime = BigDecimal(curOffsetTime.toString()).setScale(1, BigDecimal.ROUND_HALF_UP).toFloat()
        requireView().findViewById<EditText>(R.id.abg).setText("${curOffsetTime}s")
    }

    fun updateSubtitleSyncDuration() {
        // Values beyond the bound in either direction are not sent.
        if (abs(curOffsetTime) > maxOffset) {
            return
        }
        // Seconds to milliseconds, truncated toward zero. For example, -2.5 becomes -2500.
        val syncDuration = (curOffsetTime * 1000).toLong()
        updateOffsetListener?.invoke(syncDuration)
        PublishHostLocator.getHostBuilder("subtitle_action").put("act", "sync_adjust")
            .put("sync_duration", "$curOffsetTime").build()
    }

    companion object {
        @JvmStatic
        fun newInstance(sessionTag: String): SubtitleSettingDialogFragment {
            return SubtitleSettingDialogFragment().apply {
                arguments = Bundle().apply {
                    putString("session_tag", sessionTag)
                }
            }
        }
    }
}
