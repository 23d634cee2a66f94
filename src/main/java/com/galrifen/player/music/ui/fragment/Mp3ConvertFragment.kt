/*
 * Shows the MP3 converter's audio list and lets the user start a conversion from a chosen video.
 * initView logs a page event, builds the placeholder state view and wires the add button to folder
 * selection. It then subscribes to the view model's "list_data" and "list_data_empty" events
 * around the call to requestAll. List results pass through ListDataHandler into the adapter and
 * its helper, which onDestroyView releases. When the folder screen posts "folder_selected_path",
 * the first selected path opens Mp3ConvertDialog.
 */
package com.galrifen.player.music.ui.fragment

import android.graphics.LightingColorFilter
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.veltetor.videoplaymd.R
import com.galrifen.pl.base.utils.DrawableUtils
import com.galrifen.pl.ui.ui.dialog.Mp3ConvertDialog
import com.galrifen.player.base.BaseTitleVMFragment
import com.galrifen.player.base.VMFactory
import com.galrifen.player.common.init.CommonUtils
import com.galrifen.player.music.data.entity.UIAudioInfo
import com.galrifen.player.music.ui.adapter.AudioListAdapter
import com.galrifen.player.music.viewmodel.Mp3ConvertViewModel
import com.galrifen.player.mvp.SimpleView
import com.galrifen.player.ui.widget.PlaceholderStateView
import com.galrifen.player.utils.EventTracker
import com.galrifen.player.utils.crash.CatchLinearLayoutManager
import com.galrifen.player.utils.ext.navigateSafe
import com.galrifen.skin.content.res.SkinResources

class Mp3ConvertFragment : BaseTitleVMFragment<Mp3ConvertViewModel>(), SimpleView {

    companion object {
        /**
         * Builds the bundle that mAnalyticsFrom reads; the value ends up in analytics events and
         * in the folder-selection navigation arguments.
         */
        fun createArguments(from: String) = bundleOf("from" to from)
    }

    /**
     * Lazy, so requireArguments runs only on first use. A missing key yields "", and the
     * navigation source then becomes just "mp3_convert_".
     */
    val mAnalyticsFrom: String by lazy { requireArguments().getString("from", "") }
    /**
     * Null until initView runs, which is why every caller uses a safe call.
     */
    var mStateLayoutContainer: PlaceholderStateView? = null
    private var mAdapter: AudioListAdapter? = null
    private var mAudioListViewPresenter: AudioListHelper? = null

    override fun getContentLayoutId(): Int = R.layout.ev

    override fun showAudioControllerView(): Boolean = true

    override fun onTitleRightViewClick(v: View, pos: Int) {
    }

    override fun initEvent() {
        super.initEvent()
        // Registered on the parent fragment manager and tied to this fragment's lifecycle. A null
        // or empty path list does nothing; only the first path is converted and the rest are
        // ignored.
        parentFragmentManager.setFragmentResultListener("folder_selected_path", this) { _, bundle ->
            val paths = bundle.getStringArrayList("video_selected_path")
            if (paths != null && paths.isNotEmpty()) {
                Mp3ConvertDialog(requireContext(), paths[0], "select_video").show(null)
            }
        }
    }

    /**
     * Clears the adapter's data in place before showing the error state; with no adapter yet, only
     * the state view changes.
     */
    fun showEmpty() {
        mAdapter?.data?.clear()
        mAdapter?.notifyDataSetChanged()
        mStateLayoutContainer?.showError()
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        EventTracker.getInstance().logEventPairs(
            "mp3_converter", "page", "mp3_convert", "from", mAnalyticsFrom
        )
        toolBar.setTitle(getString(R.string.mv))
        mStateLayoutContainer = PlaceholderStateView(
            requireContext(),
            requireView().findViewById<ConstraintLayout>(R.id.fb)
        ).apply {
            showEmpty(true)
            emptyIconRes = R.drawable.empty
            centerContent()
            emptyMessage = getString(R.string.op)
        }
        requireView().findViewById<ImageView>(R.id.of).background = DrawableUtils.createStateBackground(
                SkinResources.getColor(requireContext(), R.color.colorPrimary)
        )
        // Navigation happens only when canUseMp3Converter allows it, but the "add" event is logged
        // on every click either way.
        requireView().findViewById<ImageView>(R.id.of).setOnClickListener {
            if (Mp3ConvertDialog.canUseMp3Converter(requireContext(), null)) {
                findNavController().navigateSafe(
                    R.id.action_folder_select, bundleOf("from" to "mp3_convert_$mAnalyticsFrom")
                )
            }
            EventTracker.getInstance().logEventPairs(
                    "mp3_convert", "from", mAnalyticsFrom, "act", "add"
            )
        }
        // This handler is bound before requestAll is called, so it is in place when the request's
        // data arrives.
        vm().bindVmEventHandler(
            this,
            "list_data",
            ListDataHandler()
        )
        vm().requestAll(this)
        vm().bindVmEventHandler(
            this,
            "list_data_empty",
        ) { _: Any? ->
            showEmpty()
        }
    }

    // Sets up the list on first delivery, then shows the songs or the empty state
    private inner class ListDataHandler : Function1<List<UIAudioInfo>?, Unit> {

        override fun invoke(list: List<UIAudioInfo>?) {
            mStateLayoutContainer?.showContent()
            // The adapter, RecyclerView and helper are set up only on the first delivery for each view. Later
            // deliveries reuse them and only swap the data.
            if (mAdapter == null) {
                mAdapter = AudioListAdapter("", 5)
                requireView().findViewById<RecyclerView>(R.id.zu).layoutManager = CatchLinearLayoutManager(context)
                requireView().findViewById<RecyclerView>(R.id.zu).adapter = mAdapter
                // With no item animator, changes to rows are applied without RecyclerView
                // animations.
                requireView().findViewById<RecyclerView>(R.id.zu).itemAnimator = null
                // The helper shares the adapter and state view and takes both click listeners
                // below. The !! on mStateLayoutContainer depends on initView having created it
                // first.
                mAudioListViewPresenter = Mp3ConvertAudioListHelper(
                    this@Mp3ConvertFragment,
                    this@Mp3ConvertFragment,
                    "all_playlist_id",
                    vm(),
                    mAdapter!!,
                    mStateLayoutContainer!!,
                    "mp3_converter"
                )
                mAdapter!!.setOnItemChildClickListener(mAudioListViewPresenter)
                mAdapter!!.onItemClickListener = mAudioListViewPresenter
            }
            // A null or empty list shows the error state but, unlike showEmpty, leaves any earlier
            // rows in the adapter.
            if (list != null && list.isNotEmpty()) {
                com.didiglobal.booster.instrument.c.logDebug(TAG, "show data list count = ${list.size}")
                mAdapter!!.setNewData(list)
                // The header count is recomputed after every non-empty delivery.
                initHeader()
            } else {
                mStateLayoutContainer?.showError()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The helper's loader is stopped and the adapter and helper are dropped with the view.
        mAudioListViewPresenter?.cancelLoader()
        mAudioListViewPresenter = null
        mAdapter = null
    }

    override val vmFactory: VMFactory by lazy {
        VMFactory(requireContext())
    }

    /**
     * Loading maps onto the placeholder: showLoading calls showEmpty(false) and hideLoading hides
     * its progress.
     */
    override fun showLoading() {
        mStateLayoutContainer?.showEmpty(false)
    }

    override fun hideLoading() {
        mStateLayoutContainer?.hideProgress()
    }

    override fun showMessage(msg: String) {
        CommonUtils.showToast(this, msg)
    }

    /**
     * Appends the count of vm().list entries whose type is 0 to the label and colors only that
     * number. For example, a 10-character label and a count of 12 give a 12-character string, with
     * the span covering 10 to 12.
     */
    fun refreshCompletedText() {
        val finalStr = StringBuilder()
            .append(getString(R.string.fq))
            .append(vm().list.filter { it.type == 0 }.size)
            .toString()

        val spannable = SpannableStringBuilder(finalStr)
        spannable.setSpan(
            ForegroundColorSpan(SkinResources.getColor(requireContext(), R.color.colorPrimary)),
            getString(R.string.fq).length, finalStr.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        requireView().findViewById<TextView>(R.id.a8n).text = spannable
    }

    fun initHeader() {
        refreshCompletedText()
        val nextImage = resources.getDrawable(R.drawable.uh)
        // LightingColorFilter multiplies by 0 and then adds the primary color, so every pixel
        // takes that color while its alpha is kept.
        nextImage.colorFilter = LightingColorFilter(
            0, SkinResources.getColor(
                context, R.color.colorPrimary
            )
        )
        // In RTL the icon goes in the right slot and otherwise in the left, so it sits on the
        // reading-start side either way.
        if (com.didiglobal.booster.instrument.sharedpreferences.io.b.isRtl(requireContext())) {
            requireView().findViewById<TextView>(R.id.a8n).setCompoundDrawablesWithIntrinsicBounds(null, null, nextImage, null)
        } else {
            requireView().findViewById<TextView>(R.id.a8n).setCompoundDrawablesWithIntrinsicBounds(nextImage, null, null, null)
        }
    }
}
