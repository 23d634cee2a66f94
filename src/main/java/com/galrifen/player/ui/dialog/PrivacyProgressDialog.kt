/*
 * Shows a progress dialog that cannot be cancelled by back or outside taps while PrivacyFileHelper
 * moves the given paths in (type 0) or out (any other type) of private storage, using the
 * arguments set by newInstance. initView launches the move in lifecycleScope. Each progress report
 * counts successes, updates the bar through setProgress and passes the position and outcome to
 * progressCallback. When the value reaches the bar's max, setProgress dismisses the dialog after a
 * short delay and shows a toast with the success count.
 */
package com.galrifen.player.ui.dialog

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.veltetor.videoplaymd.R
import com.galrifen.dl.publish.DownloadManager
import com.galrifen.pl.base.dialog.BaseDialogFragment
import com.galrifen.pl.base.utils.AudioPreferences
import com.galrifen.pl.base.utils.DrawableUtils
import com.galrifen.pl.base.utils.LocalStatisticsHelper
import com.galrifen.pl.base.utils.ToastUtils
import com.galrifen.player.common.skin.SkinManager
import com.galrifen.player.utils.PrivacyFileHelper
import com.galrifen.player.utils.ext.navigateSafe
import com.galrifen.skin.content.res.SkinResources
import java.io.File
import java.util.ArrayList
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class PrivacyProgressDialog : BaseDialogFragment() {
    /**
     * Views are looked up through requireView on every access, so these properties work only while
     * the fragment's view exists.
     */
    private val progressBar get() = requireView().findViewById<android.widget.ProgressBar>(R.id.progressBar)
    private val tvProgress get() = requireView().findViewById<android.widget.TextView>(R.id.tvProgress)
    private val tvNegative get() = requireView().findViewById<android.widget.TextView>(R.id.tvNegative)
    override fun getLayoutId(): Int {
        return R.layout.lw
    }

    /**
     * Read lazily from the arguments, so they must be set before first access; 0 selects adding,
     * any other value selects removal.
     */
    val mType: Int by lazy { requireArguments().getInt("type") }
    val mPaths: ArrayList<String>? by lazy {
        requireArguments().getStringArrayList(
            "paths"
        )
    }

    val mIsFinishJumpPrivacy: Boolean by lazy {
        requireArguments().getBoolean("isFinishJumpPrivacy")
    }
    /**
     * Receives the helper's position and success flag, not the percentage.
     */
    var progressCallback: ((progress: Int, finish: Boolean) -> Unit)? = null

    @JvmField
    var lastUpdateTime: Long = 0

    @JvmField
    var mMoveJob: Job? = null

    @JvmField
    var mSuccessNum = 0

    @SuppressLint("SetTextI18n")
    override fun initView(savedInstanceState: Bundle?) {

        mMoveJob = if (mType == 0) {
            lifecycleScope.launch {
                PrivacyFileHelper.addPrivacyFilesInternal(mPaths!!) { progress, pos, success ->
                    val value = (progress * 100).toInt()
                    if (success) {
                        // Keeps the count from exceeding the number of paths.
                        if (mSuccessNum < mPaths!!.size) {
                            // pos is treated as a 1-based index into mPaths.
                            val path = mPaths!![pos - 1]
                            DownloadManager.instance.getTasks()
                                .forEach {
                                    // A download task matches when its directory, a separator and
                                    // its file name join to the moved path.
                                    if ("${it.fileDir}${File.separator}${it.fileName}" == path) {
                                        DownloadManager.instance.deleteTask(
                                            it.taskKey,
                                            false
                                        ) { }
                                    }
                                }
                            mSuccessNum++
                            LocalStatisticsHelper.incrementDaily("privacy_count")
                        }
                    }
                    val currentTime = System.currentTimeMillis()
                    // A report arriving within 500 ms of the last update is dropped unless it
                    // equals max. A value of 40 arriving 100 ms later is skipped, but the final
                    // value always passes, so completion still runs.
                    if (currentTime - lastUpdateTime <= 500 && value != progressBar.max) {
                        //更新太快 有些跳过
                    } else {
                        lifecycleScope.launchWhenResumed {
                            // The timestamp is taken when the deferred block runs, not when the
                            // report arrived.
                            lastUpdateTime = System.currentTimeMillis()
                            setProgress(value)
                            progressCallback?.invoke(pos, success)
                        }
                    }
                }
            }
        } else {
            lifecycleScope.launch {
                PrivacyFileHelper.removePrivacyFilesInternal(mPaths!!) { progress, pos, success ->

                    launch {
                        // Removal applies every report without throttling, each in a child
                        // coroutine of the removal job.
                        if (success) {
                            mSuccessNum++
                        }
                        setProgress((progress * 100).toInt())
                        progressCallback?.invoke(pos, success)
                    }
                }
            }
        }
        // The negative button is the only way for the user to leave.
        isCancelable = false
        // The unfilled track colour depends on dark mode; the filled part uses the skin accent
        // colour.
        val dialogProgressColor =
            if (SkinManager.isDarkMode()) "#88d6d6d6" else "#44FFFFFF"
        progressBar.progressDrawable = DrawableUtils.createProgressDrawable(
            Color.parseColor(dialogProgressColor),
            0,
            0,
            0,
            SkinResources.getColor(context, R.color.colorAccent),
            0
        )
        tvProgress.text = "0%"
        tvNegative.text = requireContext().getString(R.string.ej)
        tvNegative.setOnClickListener {
            // Cancelling stops further reports, so no completion toast follows.
            mMoveJob?.cancel()
            dismiss()
        }
    }

    override fun onStop() {
        super.onStop()
        // Any stop closes the dialog, and state loss is allowed because state may already be
        // saved.
        dismissAllowingStateLoss()
    }

    @SuppressLint("SetTextI18n")
    fun setProgress(value: Int) {
        progressBar?.progress = value
        tvProgress?.text = "$value%"
        // Completion happens only on an exact match with max.
        if (value == progressBar.max) {
            //done
            lifecycleScope.launch {
                delay(200)
                // The fragment may have been removed during the delay.
                if (!isAdded) return@launch
                dismissAllowingStateLoss()
                val toastShow: String
                if (mType == 1) {
                    toastShow = if (mSuccessNum != 0) {
                        getString(R.string.adu, mSuccessNum)
                    } else {
                        getString(R.string.a9q)
                    }
                } else {
                    // Navigation needs the "privacy_first_enter" preference (true when unset), at
                    // least one success and the jump flag.
                    if (AudioPreferences.getBoolean2("privacy_first_enter", true)) {
                        if (mSuccessNum > 0 && mIsFinishJumpPrivacy) {
                            findNavController().navigateSafe(R.id.action_privacy)
                        }
                    }
                    toastShow = if (mSuccessNum != 0) {
                        getString(R.string.adt, mSuccessNum)
                    } else {
                        getString(R.string.a9o)
                    }

                }
                ToastUtils.showToastWithDuration(toastShow)
            }

        }
    }

    companion object {
        fun newInstance(
            type: Int,
            paths: List<String>,
            isFinishJumpPrivacy: Boolean,
        ) = PrivacyProgressDialog().apply {
            // Copied into an ArrayList because the Bundle stores string lists only as ArrayList.
            val data = arrayListOf<String>().also {
                it.addAll(paths)
            }
            arguments = Bundle().apply {
                putInt("type", type)
                putStringArrayList("paths", data)
                putBoolean("isFinishJumpPrivacy", isFinishJumpPrivacy)
            }
        }
    }
}
