/*
 * Shows WhatsApp status videos in a two-column grid that is bound to the view model's list_data
 * key, and lets the user play, save or share each one. Each onResume asks the view model to reload
 * the list. Its list_data_empty and list_data_not_empty events switch a placeholder view between
 * its error and content states. changeListener keeps the latest list in mStatusList so that item
 * clicks can pass the whole list and a position to the player. A successful save flies a copy of
 * the thumbnail to the toolbar's right icon along a Bezier curve, and that icon opens the saved
 * list.
 */
package com.galrifen.player.ui.fragment

import android.animation.TypeEvaluator
import android.graphics.Point
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lib.mvvm.recyclerviewbinding.RecyclerViewBinder
import com.veltetor.videoplaymd.R
import com.galrifen.md.database.entity.video.VideoInfo
import com.galrifen.pl.base.utils.DrawableUtils
import com.galrifen.player.base.BaseTitleVMFragment
import com.galrifen.player.helper.WhatsAppShareAction
import com.galrifen.player.helper.ViewModePrefs
import com.galrifen.player.ui.activities.MainActivity
import com.galrifen.player.ui.viewmodel.WhatsAppViewModel
import com.galrifen.player.ui.widget.PlaceholderStateView
import com.galrifen.player.ui.widget.TransitionAnimView
import com.galrifen.player.utils.EventTracker
import com.galrifen.player.utils.VideoThumbnailLoader
import com.galrifen.player.utils.ext.navigateSafe
import com.galrifen.skin.content.res.SkinResources
import kotlinx.coroutines.launch
import java.io.File
import kotlin.math.sqrt

class WhatsAppFragment : BaseTitleVMFragment<WhatsAppViewModel>() {
    private var stateLayoutContainer: PlaceholderStateView? = null

    override fun getContentLayoutId(): Int {
        return R.layout.eq
    }

    /**
     * Item clicks index into this by position, and clicks that arrive before the first list is
     * delivered are ignored.
     */
    private var mStatusList: List<VideoInfo>? = null

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        val context = requireContext()

        // Wraps the grid's RecyclerView. Its content view is an inflated layout whose button calls
        // launchWhatsApp, and showError is what the empty-list event shows.
        stateLayoutContainer = PlaceholderStateView(context, requireView().findViewById<RecyclerView>(R.id.zu))
            .apply {
                contentView = LayoutInflater.from(requireContext())
                    .inflate(R.layout.hl, null)
                contentView!!.run {
                    findViewById<TextView>(R.id.aa4)
                        .apply {
                            // Ripple background tinted with the skin's accent colour.
                            background =
                                DrawableUtils.createRippleBackground(
                                    com.didiglobal.booster.instrument.sharedpreferences.io.b.dpToPx(4),
                                    SkinResources.getColor(requireContext(), R.color.colorAccent)
                                )
                            setOnClickListener {
                                EventTracker.getInstance()
                                    .logEvent("whatsapp_saver_action", "act", "open_whatsapp_status")
                                vm().launchWhatsApp()
                            }
                        }
                }
                showEmpty(false)
            }

        toolBar.setTitleGravity(Gravity.CENTER)
        toolBar.setTitle("Whatsapp Status")
        // This is the only right icon, so it arrives as position 0 in onTitleRightViewClick.
        toolBar.setRightIcons(R.drawable.vx)

        vm().bind(
            "list_data",
            RecyclerViewBinder.Builder().apply {
                recyclerView = requireView().findViewById(R.id.zu)
                layoutManager = GridLayoutManager(this@WhatsAppFragment.context, 2)
                register<VideoInfo>(
                    R.layout.gf,
                    null,
                    object : RecyclerViewBinder.ItemDataBinder<VideoInfo> {
                        override fun bind(
                            recycleView: RecyclerView,
                            holder: RecyclerViewBinder.ItemHolder,
                            data: VideoInfo,
                            position: Int
                        ) {
                            bindItemData(data, holder, position)
                        }
                    },
                    null
                )
                // Keeps the latest list so that clicks can hand the full list and index to
                // WhatsAppShareAction.
                changeListener = RecyclerViewBinder.ItemConsumer<List<VideoInfo>> {
                    mStatusList = it
                }
                itemClickListener = object : RecyclerViewBinder.OnItemClickListener<VideoInfo> {
                    override fun onItemClick(view: View, data: VideoInfo, position: Int) {
                        val list = mStatusList ?: return
                        val context = requireContext()
                        val ivCover = view.findViewById<ImageView>(R.id.p5)
                        val info = list[position]
                        // The player starts only when the row has a cover view and an activity is
                        // found, but the play event is logged in either case.
                        if (ivCover != null) {
                            val activity =
                                com.didiglobal.booster.instrument.sharedpreferences.io.b.getFragmentActivity(context) as MainActivity?
                            if (activity != null) {
                                // Plays straight from the file on disk through a file URI.
                                val uri = Uri.fromFile(File(info.path))
                                activity.performStartVideoPlayer(
                                    ivCover,
                                    uri,
                                    WhatsAppShareAction(context, info, list, position)
                                )
                            }
                        }
                        EventTracker.getInstance()
                            .logEvent("whatsapp_saver_action", "act", "play")
                    }
                }
            }.build()
        )
        vm().bindVmEventHandler<Any?>(
            this,
            "list_data_empty"
        ) {
            stateLayoutContainer?.showError()
            EventTracker.getInstance().logEvent("page_view", "page", "how_it_work")
        }
        vm().bindVmEventHandler<Any?>(
            this,
            "list_data_not_empty"
        ) {
            stateLayoutContainer?.showContent()
            EventTracker.getInstance().logEvent("page_view", "page", "whatsapp_status_list")
        }
    }

    /**
     * Loads the row's thumbnail, picks the saved or unsaved look, and wires the save and share
     * buttons. Saved rows get label wo, icon vz and alpha 0.6, while unsaved rows get wk, vy and
     * 1.0.
     */
    fun bindItemData(data: VideoInfo, holder: RecyclerViewBinder.ItemHolder, position: Int) {
        (holder as RecyclerViewBinder.BinderViewHolder).run {
            val ivCover = getView<ImageView>(R.id.p5).apply {
                VideoThumbnailLoader.loadVideoThumbnail(data, this)
            }

            val tvSave = getView<TextView>(R.id.aao)
            val ivSave = getView<ImageView>(R.id.qk)
            val isSaved = vm().isSaved(data)
            val saveAlpha = if (isSaved) {
                tvSave.text = getString(R.string.wo)
                ivSave.setImageResource(R.drawable.vz)
                0.6f
            } else {
                tvSave.text = getString(R.string.wk)
                ivSave.setImageResource(R.drawable.vy)
                1.0f
            }
            tvSave.alpha = saveAlpha
            // Forwards the icon's click to the label, so both go through the one save handler.
            ivSave.setOnClickListener {
                tvSave.performClick()
            }
            tvSave.setOnClickListener {
                // isSaved is checked again at click time rather than reusing the value from bind,
                // so tapping a row that is already saved does nothing.
                if (!vm().isSaved(data)) {
                    EventTracker.getInstance()
                        .logEvent("whatsapp_saver_action", "act", "save")
                    // Runs in the fragment's lifecycle scope. The animation and the rebind only
                    // happen after the save succeeds, and the rebind switches the row to its saved
                    // look.
                    lifecycleScope.launch {
                        if (!vm().saveVideoToDownLoadPath(data)) return@launch
                        com.didiglobal.booster.instrument.c.logDebug(TAG, "saveVideoToDownLoadPath")
                        // The save may finish after the fragment's view is gone, and in that case
                        // neither the animation nor the rebind is attempted.
                        val root = this@WhatsAppFragment.view ?: return@launch
                        showSavedTransitionAnim(ivCover, data)
                        val item = root.findViewById<RecyclerView>(R.id.zu)
                        // Uses the position captured when the row was bound.
                        item.adapter?.notifyItemChanged(position)
                    }
                }
            }
            getView<ImageView>(R.id.tvShare).run {
                setOnClickListener {
                    EventTracker.getInstance()
                        .logEvent("whatsapp_saver_action", "act", "share_to_whatsapp")
                    // Shares the file at data.path, passing an empty string as the third argument.
                    vm().shareVideo(requireContext(), data.path!!, "")
                    com.didiglobal.booster.instrument.c.logDebug(TAG, "shareVideo")
                }
            }
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Redraws every row whenever the fragment is shown or hidden, so that save states set
        // elsewhere show up.
        view?.findViewById<RecyclerView>(R.id.zu)?.adapter?.notifyDataSetChanged()
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, so the list picks up statuses that arrived while the screen was
        // away.
        vm().requestAllWhatsAppCacheVideo()
    }

    override fun onTitleRightViewClick(view: View, position: Int) {
        // Only the saved-list icon at position 0 is handled, and any other position does nothing.
        when (position) {
            0 -> {
                com.didiglobal.booster.instrument.c.logDebug(TAG, "enter_saved")
                EventTracker.getInstance()
                    .logEvent("whatsapp_saver_action", "act", "saved_view")
                // Opens the common video list with the default view mode, the title Status Saver
                // and 0 as its third argument.
                findNavController().navigateSafe(
                    R.id.action_video_list_fragment,
                    CommonVideoListFragment.buildArgs(
                        ViewModePrefs.getDefaultViewMode(),
                        "Status Saver",
                        0
                    )
                )
            }
        }
    }

    private var transitionAnimView: TransitionAnimView? = null
    /**
     * Animates a copy of the saved video's thumbnail from the cover's on-screen rectangle to the
     * centre of the toolbar's right container. The overlay is shown for the flight and hidden
     * again by the completion lambda.
     */
    fun showSavedTransitionAnim(view: ImageView, data: VideoInfo) {
        // Created once per view and added to the root layout, then reused by later saves. It only
        // receives visibility changes.
        if (transitionAnimView?.parent !== requireView().findViewById<ConstraintLayout>(R.id.a0t)) {
            transitionAnimView = TransitionAnimView(requireContext()).apply {
                animInterpolator = AccelerateInterpolator()
                scaleType = ImageView.ScaleType.CENTER_CROP
                isVisible = false
                isEnabled = false
                requireView().findViewById<ConstraintLayout>(R.id.a0t).addView(this)
            }
        }
        val startRect = Rect()
        view.getGlobalVisibleRect(startRect)
        val targetView = toolBar.getRightContainer()
        // Insets each side by 30% of the container's size, which leaves its central 40%. For
        // example, a 100×50 container is inset by 30 and 15, which gives a 40×20 target.
        val offsetX = (targetView.width * 0.3).toInt()
        val offsetY = (targetView.height * 0.3).toInt()
        val targetRect = Rect()
        targetView.getGlobalVisibleRect(targetRect)
        targetRect.inset(offsetX, offsetY)

        // With the control point at the start's x and the target's y, the path leaves the cover
        // heading vertically and reaches the icon moving horizontally.
        val controllerPoint = Point(startRect.centerX(), targetRect.centerY())
        // Straight-line distance in pixels between the two centres, truncated to a Long. For
        // example, dx 300 and dy 400 give 500, which becomes a 500 ms flight, while a distance of
        // 250 is raised to 400 ms.
        val interval = sqrt(
            ((targetRect.centerX() - startRect.centerX()) * (targetRect.centerX() - startRect.centerX()) +
                    (targetRect.centerY() - startRect.centerY()) * (targetRect.centerY() - startRect.centerY())).toDouble()
        ).toLong()
        // Duration follows the travel distance, kept within 400..600 ms
        val duration = when {
            interval < 400 -> 400L
            interval > 600 -> 600L
            else -> interval
        }
        transitionAnimView?.run {
            transitionDuration = duration
            // A new evaluator is built for each save because the control point depends on the
            // current cover position.
            animEvaluator = BezierEvaluator(controllerPoint)
            isVisible = true
            // The lambda hides the overlay again, but only after checking that the fragment's root
            // layout still exists.
            startTransition(startRect, targetRect, data.path!!, {
                this@WhatsAppFragment.view?.findViewById<ConstraintLayout>(R.id.a0t)
                    ?.run {
                        transitionAnimView?.isVisible = false
                    }
            })
        }
    }

    /** Moves a point along a quadratic Bezier curve bent towards [controllerPoint]. */
    class BezierEvaluator(
        private val controllerPoint: Point
    ) : TypeEvaluator<Point> {

        /**
         * Computes (1−t)²·start + 2t(1−t)·control + t²·end for each axis and truncates the result
         * to Int, returning a new Point on every call. For example, with start (0,0), control
         * (0,100), end (100,100) and fraction 0.5, x = 0 + 0 + 25 = 25 and y = 0 + 50 + 25 = 75.
         */
        override fun evaluate(fraction: Float, startValue: Point, endValue: Point): Point {
            val start = startValue as Point
            val end = endValue as Point
            return Point().apply {
                x =
                    ((1 - fraction) * (1 - fraction) * start.x + 2 * fraction * (1 - fraction) * controllerPoint.x + fraction * fraction * end.x).toInt()
                y =
                    ((1 - fraction) * (1 - fraction) * start.y + 2 * fraction * (1 - fraction) * controllerPoint.y + fraction * fraction * end.y).toInt()
            }
        }

    }

}
