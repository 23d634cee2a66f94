/*
 * Presents a dialog where the viewer sets subtitle text size, text color, background color,
 * alignment and position for the player session named by the session_tag argument. initView loads
 * the saved values through initData into the cur* fields, then binds a seek bar, two color grids
 * and two popup pickers to them; each change writes its field and calls callback. callback passes
 * the values to PlayerPresenter only while SubtitleManager reports customization disabled, hands
 * them to customizationListener if one is set, and re-checks the reset button. Interactions submit
 * subtitle_action events through PublishHostLocator, and a confirmed reset runs resetAllListener
 * before resetView reloads and redraws everything.
 */
package com.galrifen.pl.ui.subtitle.ui

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.veltetor.videoplaymd.R
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.pl.base.dialog.BaseChildDialogFragment
import com.galrifen.pl.base.utils.DrawableUtils
import com.galrifen.pl.ui.model.SubtitleColor
import com.galrifen.pl.ui.model.SubtitleCustomization
import com.galrifen.pl.ui.mvp.PlayerPresenter
import com.galrifen.pl.ui.subtitle.SubtitleManager
import com.galrifen.pl.ui.ui.adapter.SubtitleColorAdapter
import com.galrifen.skin.content.res.SkinResources
import kotlin.math.ceil

class SubtitleCustomizationDialogFragment : BaseChildDialogFragment() {

    companion object {
        /**
         * Type codes that tell ItemClickListener which adapter and which cur* field a click
         * belongs to.
         */
        private const val TEXT_COLOR_TYPE = 0
        private const val BACKGROUND_COLOR_TYPE = 1
    }

    /**
     * Read on first access, after arguments are attached; requireArguments throws if the fragment
     * has none, and a missing key yields "".
     */
    val sessionTag by lazy {
        requireArguments().getString("session_tag", "")
    }

    /**
     * Receives a new SubtitleCustomization on every callback, whether or not the presenter was
     * updated.
     */
    var customizationListener: ((SubtitleCustomization) -> Unit)? = null
    /**
     * Invoked from the reset confirmation just before resetView reloads the values through
     * initData.
     */
    var resetAllListener: (() -> Unit)? = null

    lateinit var subtitleColorAdapter: SubtitleColorAdapter
    lateinit var subtitleBackgroundColorAdapter: SubtitleColorAdapter
    /**
     * Bounds of the text-size range mapped onto the seek bar; initData clamps loaded sizes into it
     * and the a_g and a_l labels show them.
     */
    val maxTextSize = 50
    val minTextSize = 15

    /**
     * -1 is the same Int as Color.WHITE (0xFFFFFFFF), so the default selects the first text
     * swatch; these initial values are the defaults isResetButtonEnable compares against.
     */
    var curColor: Int = -1
    var curBackgroundColor: Int = Color.TRANSPARENT
    var curTextSize: Int = 20
    var curAlignment: Int = 1
    var curPosition: Int = 2
    /**
     * Set to true once a preset position is picked and never cleared in this class, so every later
     * callback passes true to updateSubtitleStyle.
     */
    var resetBottomFactory = false

    /**
     * Nine text swatches; in the 8-column grid the last one wraps onto a second row.
     */
    private val colors = listOf(
        Color.WHITE,
        0xFF8E8E93.toInt(),
        0xFFFF3B30.toInt(),
        0xFFFF9500.toInt(),
        0xFFFFCC00.toInt(),
        0xFF4CD964.toInt(),
        0xFF5AC8FA.toInt(),
        0xFF007AFF.toInt(),
        0xFF5856D6.toInt()
    )

    /**
     * Ten background swatches led by transparent; the grid builder flags that first entry through
     * the third SubtitleColor argument.
     */
    private val backgroundColors = listOf(
        Color.TRANSPARENT,
        0xCCFFFFFF.toInt(),
        0xCC8E8E93.toInt(),
        0xCCFF3B30.toInt(),
        0xCCFF9500.toInt(),
        0xCCFFCC00.toInt(),
        0xCC4CD964.toInt(),
        0xCC5AC8FA.toInt(),
        0xCC007AFF.toInt(),
        0xCC5856D6.toInt()
    )
    /**
     * Labels indexed by curAlignment and curPosition; initData fills each with three entries,
     * using empty strings when no context is attached.
     */
    val alignmentList = arrayListOf<String>()
    val positionList = arrayListOf<String>()

    /**
     * Returns -1 in portrait and half of getScreenWidth otherwise; getHeight mirrors this with the
     * screen height.
     */
    override fun getWidth(): Int {
        return if (isPortrait()) -1 else com.didiglobal.booster.instrument.sharedpreferences.io.b.getScreenWidth(requireContext()) / 2
    }

    override fun getHeight(): Int {
        return if (isPortrait()) com.didiglobal.booster.instrument.sharedpreferences.io.b.getScreenHeight(requireContext()) / 2 else -1
    }

    override fun getLayoutId(): Int {
        return R.layout.k0
    }

    /**
     * Reloads the cur* fields for this session and rebuilds both label lists; clearing before
     * addAll keeps each list at three entries when resetView calls this again.
     */
    private fun initData() {
        SubtitleManager.loadCustomization(sessionTag).let {
            curTextSize = it.textSize
            curColor = it.color
            curBackgroundColor = it.backgroundColor
            curAlignment = it.alignment
            curPosition = it.position
        }
        listOf(
            context?.getString(R.string.agb) ?: "",
            context?.getString(R.string.ag9) ?: "",
            context?.getString(R.string.agi) ?: ""
        ).let {
            alignmentList.clear()
            alignmentList.addAll(it)
        }

        listOf(
            context?.getString(R.string.agl) ?: "",
            context?.getString(R.string.agd) ?: "",
            context?.getString(R.string.agc) ?: ""
        ).let {
            positionList.clear()
            positionList.addAll(it)
        }
        // Clamp the stored text size into the seek bar's range
        if(curTextSize < minTextSize || curTextSize > maxTextSize){
            // For example a stored 60 becomes 50 and a stored 10 becomes 15.
            curTextSize = if (curTextSize < minTextSize) minTextSize else maxTextSize
        }
    }

    /**
     * True when any value differs from the field defaults (alignment 1, position 2, size 20,
     * white, transparent) or the session's bottom margin is nonzero.
     */
    private fun isResetButtonEnable(): Boolean {
        return curAlignment != 1 || curPosition != 2 || curTextSize != 20 || curColor != -1 || curBackgroundColor != Color.TRANSPARENT || SubtitleManager.getBottomMargin(
            sessionTag
        ) != 0f
    }

    override fun initView(savedInstanceState: Bundle?) {
        initData()
        // Selects only the swatch equal to curColor; a stored color outside the list leaves none
        // selected.
        val subtitleColors = mutableListOf<SubtitleColor>()
        colors.forEach {
            if (it == curColor) {
                subtitleColors.add(SubtitleColor(it, true))
            } else {
                subtitleColors.add(SubtitleColor(it, false))
            }
        }
        subtitleColorAdapter = SubtitleColorAdapter(subtitleColors)
        subtitleColorAdapter.onItemClickListener = ItemClickListener(TEXT_COLOR_TYPE, this)
        requireView().findViewById<TextView>(R.id.a_g).text = "$maxTextSize"
        requireView().findViewById<TextView>(R.id.a_l).text = "$minTextSize"
        requireView().findViewById<RecyclerView>(R.id.zu).layoutManager =
            GridLayoutManager(context, 8)
        requireView().findViewById<RecyclerView>(R.id.zu).adapter = subtitleColorAdapter
        val backgroundColors = mutableListOf<SubtitleColor>()
        this.backgroundColors.forEach {
            // The local list shadows the field, hence this.backgroundColors; the third argument is
            // true only for the first, transparent entry.
            backgroundColors.add(SubtitleColor(it, it == curBackgroundColor, it == this.backgroundColors[0]))
        }
        subtitleBackgroundColorAdapter = SubtitleColorAdapter(backgroundColors, true)
        subtitleBackgroundColorAdapter.onItemClickListener =
            ItemClickListener(BACKGROUND_COLOR_TYPE, this)
        requireView().findViewById<RecyclerView>(R.id.avi).layoutManager =
            GridLayoutManager(context, 8)
        requireView().findViewById<RecyclerView>(R.id.avi).adapter = subtitleBackgroundColorAdapter
        requireView().findViewById<SeekBar>(R.id.a29).apply {
            progressDrawable =
                DrawableUtils.createProgressDrawable(
                    0x66FFFFFF,
                    Color.TRANSPARENT,
                    0x99FFFFFF.toInt()
                    , Color.TRANSPARENT,
                    SkinResources.getColor(this@SubtitleCustomizationDialogFragment.context, R.color.player_ui_colorAccent),
                    Color.TRANSPARENT
                )
        }
        // The listener is attached before the initial progress is set, so a nonzero starting
        // progress runs onProgressChanged with fromUser false and calls callback.
        requireView().findViewById<SeekBar>(R.id.a29)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    // Maps progress onto 15..50 and rounds up; with a max of 100, progress 14
                    // gives ceil(14/100*35+15) = ceil(19.9) = 20.
                    curTextSize = ceil((progress.toFloat() / seekBar!!.max)
                            * (maxTextSize - minTextSize) + minTextSize)
                        .toInt()
                    callback()
                }

                override fun onStartTrackingTouch(p0: SeekBar?) {

                }

                // Reports only when the drag ends, so one report covers a whole drag rather than
                // each step.
                override fun onStopTrackingTouch(p0: SeekBar?) {
                    PublishHostLocator.create("subtitle_action")
                        .put("act", "customization")
                        .put("state", "$curTextSize")
                        .submit()
                }
            })
        // Inverse of the mapping above; with a max of 100, size 20 gives (5/35)*100 = 14.28,
        // truncated to 14, which maps back to 20.
        requireView().findViewById<SeekBar>(R.id.a29).progress =
            ((curTextSize.toFloat() - minTextSize) / (maxTextSize - minTextSize)
                    * requireView().findViewById<SeekBar>(R.id.a29).max).toInt()
        requireView().findViewById<ImageView>(R.id.oo).setOnClickListener {
            dismissAllowingStateLoss()
        }
        requireView().findViewById<TextView>(R.id.avl).text = alignmentList[curAlignment]
        requireView().findViewById<LinearLayout>(R.id.av1).setOnClickListener {
            // Captured before the popup opens so the dismiss report can tell whether a pick
            // changed the alignment.
            val originAlignment = curAlignment
            val window = showLayoutPopup(
                requireView().findViewById(R.id.ava),
                alignmentList,
                curAlignment
            ) { i, s ->
                curAlignment = i
                requireView().findViewById<TextView>(R.id.avl).text = s
                callback()
            }

            // showLayoutPopup returns null without a context, and then no report is submitted.
            window?.setOnDismissListener {
                PublishHostLocator.create("subtitle_action")
                    .put("act", "alignment")
                    .put("is_changed",  (if (curAlignment != originAlignment) 1 else 0).toString())
                    .put("state", getReportAlignment(curAlignment))
                    .submit()
            }

        }
        // Null history makes the comparison false, so a session without history info counts as
        // custom when customization is disabled.
        val isXFollowSystem = SubtitleManager.isCustomizationEnabled() || SubtitleManager.getHistoryInfo(sessionTag)?.subtitleBottomFactor == 0f
        if (!isXFollowSystem) {
            requireView().findViewById<TextView>(R.id.avm).text =
                context?.getString(R.string.ag_) ?: ""
        } else {
            // Together with the branch above, the ag_ label appears in exactly the cases where the
            // position click handler below computes -1.
            val isManual = !SubtitleManager.isCustomizationEnabled() || com.google.android.material.internal.c.getFloat("sub_title_margin_bottom") == 0f
            if (isManual) {
                requireView().findViewById<TextView>(R.id.avm).text = positionList[curPosition]
            } else {
                requireView().findViewById<TextView>(R.id.avm).text =
                    context?.getString(R.string.ag_) ?: ""
            }
        }

        // Opens the position picker with -1 marked when the current position is custom, otherwise
        // with the stored preset.
        requireView().findViewById<LinearLayout>(R.id.avg).setOnClickListener {
            // -1 stands for a custom position, reported as "custom"
            val current: Int = if ((!SubtitleManager.isCustomizationEnabled()
                        && SubtitleManager.getHistoryInfo(sessionTag)?.subtitleBottomFactor != 0f)
                || (SubtitleManager.isCustomizationEnabled()
                        && com.google.android.material.internal.c.getFloat("sub_title_margin_bottom") != 0f)
            ) {
                -1
            } else {
                curPosition
            }
            // Stay unchanged unless a row is picked, so the dismiss report falls back to the
            // position shown when the picker opened.
            var reportIsChanged = false
            var reportState = curPosition
            val window = showLayoutPopup(
                requireView().findViewById(R.id.avd),
                positionList,
                current
            ) { i, s ->
                reportIsChanged = true
                curPosition = i
                reportState = i
                requireView().findViewById<TextView>(R.id.avm).text = s
                // Besides storing the index, writes the three sub_title_* keys and sets
                // resetBottomFactory before callback hands it to the presenter.
                com.google.android.material.internal.c.putBoolean("sub_title_has_change_y", false)
                com.google.android.material.internal.c.putBoolean("sub_title_should_reset_y", true)
                com.google.android.material.internal.c.putFloat("sub_title_margin_bottom", 0f)
                resetBottomFactory = true
                callback()
            }

            window?.setOnDismissListener {
                // Re-picking the shown preset reports is_changed 0; picking any preset while
                // current is -1 reports 1.
                val reportPosition = if (reportIsChanged) reportState else current
                PublishHostLocator.create("subtitle_action")
                    .put("act", "position")
                    .put("is_changed",  (if (reportPosition != current) 1 else 0).toString())
                    .put("state", getReportPosition(reportPosition))
                    .submit()
            }
        }

        // Initial state comes from the loaded values; callback re-evaluates it after each change.
        requireView().findViewById<Button>(R.id.av3).also {
            it.isEnabled = isResetButtonEnable()
        }
        requireView().findViewById<Button>(R.id.av3).setOnClickListener {
            context?.let {
                SubtitleResetAllDialog(it, object :
                    SubtitleResetAllDialog.ResetCallback {
                    // The listener runs first, so initData inside resetView reads the values after
                    // the listener has acted on them.
                    override fun onReset() {
                        resetAllCallback()
                        resetView()
                        // Disabled directly instead of through isResetButtonEnable.
                        requireView().findViewById<Button>(R.id.av3).also {
                            it.isEnabled = false
                        }
                    }
                }).show()

                PublishHostLocator.create("subtitle_action")
                    .put("act", "reset_all")
                    .put("reset", "dialog_show")
                    .submit()
            }

        }
    }

    /**
     * Holds a fragment reference and a type code, so one class serves both grids.
     */
    class ItemClickListener(
        private val type: Int,
        private val fragment: SubtitleCustomizationDialogFragment
    ) : BaseQuickAdapter.OnItemClickListener {
        override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
            when (type) {
                TEXT_COLOR_TYPE -> {
                    // Clears every flag and sets only the clicked one, keeping a single selection
                    // before the full redraw.
                    fragment.subtitleColorAdapter.data.forEach {
                        it.isSelect = false
                    }
                    fragment.subtitleColorAdapter.data[position].isSelect = true
                    fragment.subtitleColorAdapter.notifyDataSetChanged()
                    fragment.curColor = fragment.subtitleColorAdapter.data[position].color
                    fragment.callback()
                    // Reports the 1-based swatch index, so the first swatch is sent as 1.
                    PublishHostLocator.create("subtitle_action")
                        .put("act", "customization")
                        .put("state", "${position + 1}")
                        .submit()
                }
                BACKGROUND_COLOR_TYPE -> {
                    fragment.subtitleBackgroundColorAdapter.data.forEach {
                        it.isSelect = false
                    }
                    fragment.subtitleBackgroundColorAdapter.data[position].isSelect = true
                    fragment.subtitleBackgroundColorAdapter.notifyDataSetChanged()
                    fragment.curBackgroundColor =
                        fragment.subtitleBackgroundColorAdapter.data[position].color
                    PublishHostLocator.create("subtitle_action")
                        .put("act", "bg_color")
                        .put("bg_color", "${position + 1}")
                        .submit()
                    fragment.callback()
                }
            }
        }
    }

    /**
     * Shared end point of every control; it recomputes nothing and only forwards the current cur*
     * fields.
     */
    fun callback() {
        if (!SubtitleManager.isCustomizationEnabled()) {
            PlayerPresenter.getPresenter(sessionTag)
                .updateSubtitleStyle(
                    curTextSize,
                    curColor,
                    curBackgroundColor,
                    curAlignment,
                    curPosition,
                    resetBottomFactory
                )
        }
        customizationListener?.invoke(
            SubtitleCustomization(
                curTextSize,
                curColor,
                curBackgroundColor,
                curAlignment,
                curPosition
            )
        )
        // Re-evaluated after each change so the button enables as soon as any value leaves its
        // default.
        requireView().findViewById<Button>(R.id.av3).also {
            it.isEnabled = isResetButtonEnable()
        }
    }

    fun resetAllCallback() {
        resetAllListener?.invoke()
    }

    /**
     * Brings every control back in line with the reloaded values; the adapters keep their
     * listeners and only receive new data.
     */
    fun resetView() {
        initData()
        requireView().findViewById<TextView>(R.id.avl).text = alignmentList[curAlignment]
        // Unlike initView, this always shows the preset label, never the ag_ custom label.
        requireView().findViewById<TextView>(R.id.avm).text = positionList[curPosition]
        val progress = (curTextSize.toFloat() - minTextSize) / (maxTextSize - minTextSize)
        com.didiglobal.booster.instrument.c.logInfo(
            "@@XX",
            "default seekbar: ${(progress * requireView().findViewById<SeekBar>(R.id.a29).max).toInt()}"
        )
        // Setting a different progress runs onProgressChanged with fromUser false, so callback
        // runs again with the re-derived size.
        requireView().findViewById<SeekBar>(R.id.a29).progress =
            ((curTextSize.toFloat() - minTextSize) / (maxTextSize - minTextSize)
                    * requireView().findViewById<SeekBar>(R.id.a29).max).toInt()
        val colorList = mutableListOf<SubtitleColor>()
        colors.forEach {
            if (it == curColor) {
                colorList.add(SubtitleColor(it, true))
            } else {
                colorList.add(SubtitleColor(it, false))
            }
        }
        subtitleColorAdapter.setNewData(colorList)
        val backgroundColors = mutableListOf<SubtitleColor>()
        this.backgroundColors.forEach {
            backgroundColors.add(SubtitleColor(it, it == curBackgroundColor, it == this.backgroundColors[0]))
        }
        subtitleBackgroundColorAdapter.setNewData(backgroundColors)
    }

    /**
     * Shows the picker below anchor at wrap-content size, with index marked as current; returns
     * null when no context is attached.
     */
    fun showLayoutPopup(
        anchor: View, dataList: List<String>,
        index: Int, itemClickListener: (index: Int, label: String) -> Unit
    ): PopupWindow? =
        context?.let {
            SubtitleListPopup(requireContext(), dataList, index, itemClickListener).apply {
                height = WindowManager.LayoutParams.WRAP_CONTENT
                width = WindowManager.LayoutParams.WRAP_CONTENT
                showAsDropDown(anchor)
            }
        }

    /**
     * Maps 0, 1 and 2 to preset names; -1 and any other value report "custom".
     */
    fun getReportPosition(current: Int): String {
        return when(current) {
            0 -> "upper"
            1 -> "middle"
            2 -> "lower"
            else -> "custom"
        }
    }

    /**
     * Any value other than 0 or 1 reports "right".
     */
    fun getReportAlignment(current: Int): String {
        return when(current) {
            0 -> "left"
            1 -> "center"
            else -> "right"
        }
    }
}
