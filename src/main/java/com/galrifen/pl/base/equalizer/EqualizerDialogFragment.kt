/*
 * Shows audio effect controls in a dialog: an on/off switch, one slider per equalizer band, a row
 * of style presets, bass boost and virtualizer strength sliders, and a reverb picker. A shared
 * EqualizerPresenter owns the effect objects. initView makes this fragment its listener and calls
 * setup, and the EqualizerView callbacks below then fill in each control. Edits go straight to the
 * effect objects and are saved in the "equalizer" SharedPreferences. hasChanged records whether
 * anything was edited, so that dismiss sends at most one analytics event and bumps a local
 * counter; the presenter's listener is cleared when the dialog closes.
 */
package com.galrifen.pl.base.equalizer

import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.util.Pair
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.didiglobal.booster.instrument.c
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.veltetor.videoplaymd.R
import com.galrifen.bs.CommonEnv
import com.galrifen.base.utils.applyCustomEqualizer
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.pl.base.dialog.BaseChildDialogFragment
import com.galrifen.pl.base.equalizer.mvp.EqualizerPresenter
import com.galrifen.pl.base.equalizer.mvp.EqualizerView
import com.galrifen.pl.base.utils.DrawableUtils
import com.galrifen.pl.base.utils.LocalStatisticsHelper
import com.galrifen.pl.base.utils.ToastUtils
import com.galrifen.pl.base.widget.VideoCatchGridLayout
import com.galrifen.pl.base.widget.VideoCatchLinearLayout
import com.galrifen.skin.content.res.SkinResources

class EqualizerDialogFragment : BaseChildDialogFragment(),
    EqualizerAdapter.SeekBarAdapterChangeListener, EqualizerView {

    /**
     * Assigned only in onEqualizerSetup. onStopTrackingTouch uses it, but it can only run once the
     * band adapter has this fragment as its listener, which is set at the end of that same method.
     */
    lateinit var mEqualizerStyleAdapter: EqualizerStyleAdapter

    /**
     * Replaced by the presenter's list in onEqualizerSetup. Position 0 is the custom style and
     * each later position p maps to equalizer preset p - 1. The selected flags are changed in
     * place, and the adapter is then told to redraw.
     */
    var mEqualizerStyles: MutableList<EqualizerStyleAdapter.StyleItem> = mutableListOf()
    private lateinit var mEqualizerAdapter: EqualizerAdapter

    /**
     * Reverb names indexed by preset number. Index 0 is shown when reverb is unavailable, and
     * choosing it turns reverb off.
     */
    val presetReverb: Array<String> =
        CommonEnv.getContext().resources.getStringArray(R.array.b)

    /**
     * Holds style_name, bbslider, virslider, selected_reverb and slide1 to slide5. It is opened
     * from the app context, so it is available before the fragment is attached.
     */
    val mSharedPreferences: SharedPreferences =
        CommonEnv.getContext().getSharedPreferences(
            "equalizer",
            Context.MODE_PRIVATE
        )

    /**
     * Lower bound of the equalizer band range. Sliders start at 0, so level = progress +
     * minEQLevel; with a range of -1500..1500 and progress 1000, the level is -500.
     */
    private var minEQLevel: Short = 0

    private var bands: Short = 0
    var reverbDialog: ReverbDialog? = null

    /**
     * Read on first use, so arguments must already be set, as newInstance does; requireArguments
     * throws otherwise.
     */
    private val videoToAudio by lazy { requireArguments().getBoolean("video_to_audio") }

    /**
     * Not fullscreen always gives "music_play"; fullscreen gives "audio_play" when videoToAudio is
     * true and "video_play" otherwise.
     */
    val analyticsFrom: String
        get() = if (fullScreen) if (videoToAudio) "audio_play" else "video_play" else "music_play"

    /**
     * Set by style clicks, released sliders and reverb picks. Toggling the switch does not set it,
     * because the switch sends its own event.
     */
    var hasChanged = false

    var mPresenter: EqualizerPresenter = EqualizerPresenter.getInstance()

    /**
     * Sends state "3" only if something was edited; the switch uses "1" and "2". Clearing the flag
     * afterwards keeps a repeated dismiss from reporting twice.
     */
    override fun dismiss() {
        super.dismiss()
        mPresenter.listener = null
        if (hasChanged) {
            LocalStatisticsHelper.increment("equalizer_count")
            PublishHostLocator.getHostBuilder("play_action").put("type", "video").put(
                "from",
                analyticsFrom
            ).put("act", "equalizer").put(
                "state",
                "3"
            ).setMode(5)
            hasChanged = false
        }
    }

    override fun getLayoutId() = R.layout.p_

    /**
     * Portrait fills the width. In landscape, screens with density 1.5 or lower get an extra
     * b.dpToPx(requireContext(), 20f).
     */
    override fun getWidth() = if (isPortrait()) ViewGroup.LayoutParams.MATCH_PARENT else {
        val context = requireContext()
        val density = context.resources.displayMetrics.density
        b.getScreenWidth(context) / 2 + if (density <= 1.5) b.dpToPx(requireContext(), 20f) else 0
    }

    /**
     * Together with getWidth: in portrait, a full-width panel sized by its content; in landscape,
     * a panel spanning the full height.
     */
    override fun getHeight() =
        if (isPortrait()) ViewGroup.LayoutParams.WRAP_CONTENT else ViewGroup.LayoutParams.MATCH_PARENT

    override fun initView(savedInstanceState: Bundle?) {
        // The listener is set before setup(false), so that callbacks made during setup reach this
        // fragment.
        mPresenter.listener = this
        mPresenter.setup(false)

        // The switch, the dimmed overlay and the label all follow the saved on/off state; the
        // label uses a3k when on and a3j when off.
        val compat = requireView().findViewById<SwitchCompat>(R.id.a54)
        compat.isChecked = mPresenter.isSwitchOn()
        setDisableViewStatus(
            mPresenter.isSwitchOn()
        )
        requireView().findViewById<TextView>(R.id.abe).text =
            if (mPresenter.isSwitchOn()) requireContext().getString(R.string.a3k)
            else requireContext().getString(R.string.a3j)
        // In landscape, each 2 and 12 margin goes on the left or right depending on b.isRtl.
        if (!isPortrait()) {
            // a2_ is the bass slider and a2b the virtualizer slider. Each params object is changed
            // and then assigned back to its view, so that the new margins take effect.
            val bar = requireView().findViewById<AppCompatSeekBar>(R.id.a2_)
            val params = bar.layoutParams as ViewGroup.MarginLayoutParams
            if (b.isRtl(requireContext())) {
                params.leftMargin = b.dpToPx(requireContext(), 2f)
            } else {
                params.rightMargin = b.dpToPx(requireContext(), 2f)
            }
            requireView().findViewById<AppCompatSeekBar>(R.id.a2_).layoutParams =
                params

            val bar1 = requireView()
                .findViewById<TextView>(R.id.a8b)
            val params1 = bar1.layoutParams as ViewGroup.MarginLayoutParams
            if (b.isRtl(requireContext())) {
                params1.rightMargin = b.dpToPx(requireContext(), 12f)
            } else {
                params1.leftMargin = b.dpToPx(requireContext(), 12f)
            }
            requireView().findViewById<TextView>(R.id.a8b).layoutParams =
                params1

            val bar2 = requireView().findViewById<AppCompatSeekBar>(R.id.a2b)
            val params2 = bar2.layoutParams as ViewGroup.MarginLayoutParams
            if (b.isRtl(requireContext())) {
                params2.leftMargin = b.dpToPx(requireContext(), 2f)
            } else {
                params2.rightMargin = b.dpToPx(requireContext(), 2f)
            }
            requireView().findViewById<AppCompatSeekBar>(R.id.a2b).layoutParams =
                params2
            val bar3 = requireView()
                .findViewById<TextView>(R.id.ac2)
            val params3 = bar3.layoutParams as ViewGroup.MarginLayoutParams
            if (b.isRtl(requireContext())) {
                params3.rightMargin = b.dpToPx(requireContext(), 12f)
            } else {
                params3.leftMargin = b.dpToPx(requireContext(), 12f)
            }
            requireView().findViewById<TextView>(R.id.ac2).layoutParams =
                params3
        }
        // Both strength sliders share the same look: a #DDDDDD track with the skin's accent colour
        // as the progress.
        requireView().findViewById<AppCompatSeekBar>(R.id.a2_).progressDrawable =
            DrawableUtils.createProgressDrawable(
                Color.parseColor("#DDDDDD"), 0, 0,
                0, SkinResources.getColor(context, R.color.player_base_colorAccent), 0
            )
        requireView().findViewById<AppCompatSeekBar>(R.id.a2b).progressDrawable =
            DrawableUtils.createProgressDrawable(
                Color.parseColor("#DDDDDD"), 0, 0,
                0, SkinResources.getColor(context, R.color.player_base_colorAccent), 0
            )
    }

    override fun initEvent() {
        // The close button goes through dismiss(), so the changed-settings event is sent.
        requireView().findViewById<ImageView>(R.id.oo).setOnClickListener {
            this@EqualizerDialogFragment.dismiss()
        }

        // Saves "switch" first, then enables or disables all four effects. The ?. skips effects
        // the presenter did not create, and an exception from an effect is logged without stopping
        // the label, analytics or dimming updates below.
        requireView().findViewById<SwitchCompat>(R.id.a54).setOnCheckedChangeListener { _, isChecked ->
            mPresenter.prefs.edit().putBoolean("switch", isChecked).apply()
            try {
                mPresenter.equalizer?.enabled = isChecked
                mPresenter.bassBoost?.enabled = isChecked
                mPresenter.virtualizer?.enabled = isChecked
                mPresenter.presetReverb?.enabled = isChecked
                c.logDebug("EqualizerPresenter", "isOn:$isChecked")
            } catch (e: Exception) {
                c.logError("EqualizerPresenter", e.message, e)
            }
            val msg = if (isChecked) {
                requireView().findViewById<TextView>(R.id.abe).text =
                    requireContext().getString(R.string.a3k)
                "1"
            } else {
                requireView().findViewById<TextView>(R.id.abe).text =
                    requireContext().getString(R.string.a3j)
                "2"
            }
            PublishHostLocator.getHostBuilder("play_action").put("type", "video").put(
                "from",
                analyticsFrom
            ).put("act", "equalizer").put(
                "state",
                msg
            ).setMode(5)
            setDisableViewStatus(isChecked)
        }
    }

    /**
     * Requires mPresenter.equalizer to be non-null here, since the !! throws otherwise. Slider
     * maximum is the width of the range; for -1500..1500 that gives 3000.
     */
    override fun onEqualizerSetup(equalizerStyles: MutableList<EqualizerStyleAdapter.StyleItem>, currentStyle: Int) {
        mEqualizerStyles = equalizerStyles
        mEqualizerAdapter = EqualizerAdapter()
        requireView().findViewById<RecyclerView>(R.id.a1d).adapter =
            mEqualizerAdapter

        val maxEQLevel = mPresenter.equalizer!!.bandLevelRange[1]
        minEQLevel = mPresenter.equalizer!!.bandLevelRange[0]
        mEqualizerAdapter.maxProgress =
            maxEQLevel - minEQLevel


        val linearLayoutManager1: LinearLayoutManager = VideoCatchLinearLayout(context)
        linearLayoutManager1.orientation = LinearLayoutManager.HORIZONTAL
        requireView().findViewById<RecyclerView>(R.id.a1g).layoutManager =
            linearLayoutManager1

        mEqualizerStyleAdapter = EqualizerStyleAdapter()
        requireView().findViewById<RecyclerView>(R.id.a1g).adapter =
            mEqualizerStyleAdapter
        // Scrolls the saved style to the leading edge of the horizontal row.
        linearLayoutManager1.scrollToPositionWithOffset(currentStyle, 0)

        // Fills the band grid from the equalizer's current levels before the style list is shown.
        refreshEqualizer()
        mEqualizerStyleAdapter.setNewData(mEqualizerStyles)
        // Keeps exactly one style selected, then stores its name both in the presenter and in
        // preferences.
        mEqualizerStyleAdapter.setOnItemClickListener { _, _, position ->

            hasChanged = true
            for ((index, style) in mEqualizerStyles.withIndex()) {
                if (index != position) style.selected = false
            }
            mEqualizerStyles[position].selected = true
            mPresenter.currentStyleName = mEqualizerStyles[position].styleName
            mSharedPreferences.edit()
                .putString("style_name", mEqualizerStyles[position].styleName).apply()

            // Position 0 applies the custom levels through applyCustomEqualizer; any other
            // position is shifted by one, so position 3 uses preset 2.
            if (position == 0) {
                mPresenter.equalizer?.let {
                    it.applyCustomEqualizer(requireContext())
                }
            } else {
                mPresenter.equalizer?.usePreset(
                    position.minus(1).toShort()
                )
            }
            mEqualizerStyleAdapter.notifyDataSetChanged()
            // Reads the band levels again so the sliders show what the chosen style set.
            refreshEqualizer()
        }
        // Attached last, so band slider events only begin once the style adapter and level range
        // are ready.
        mEqualizerAdapter.seekBarAdapterChangeListener = this
    }

    override fun onBassSetUp() {
        // Range 0..1000 fits a Short without overflow. The saved strength is applied to the effect
        // at once, not only shown on the slider.
        requireView().findViewById<AppCompatSeekBar>(R.id.a2_).max = 1000
        val bbslider = mSharedPreferences.getInt("bbslider", 0)
        requireView().findViewById<AppCompatSeekBar>(R.id.a2_).progress = bbslider
        mPresenter.bassBoost?.setStrength(bbslider.toShort())
        requireView().findViewById<AppCompatSeekBar>(R.id.a2_)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onStartTrackingTouch(seekBar: SeekBar) {
                }

                // Strength is applied live while dragging but saved only when the finger lifts.
                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    hasChanged = true
                    mSharedPreferences.edit().putInt("bbslider", seekBar.progress).apply()
                }

                override fun onProgressChanged(
                    seekBar: SeekBar,
                    progress: Int,
                    fromUser: Boolean
                ) {
                    // Exceptions from the effect are ignored, so the slider keeps moving even if
                    // the strength is rejected.
                    try {
                        mPresenter.bassBoost?.setStrength(progress.toShort())
                    } catch (e: Exception) {
                    }
                }
            })
    }

    override fun onVirtualizerSetUp() {
        requireView().findViewById<AppCompatSeekBar>(R.id.a2b).max = 1000
        // Here the saved value only sets the slider; the listener is attached afterwards, so the
        // effect receives a strength only when the user moves it.
        requireView().findViewById<AppCompatSeekBar>(R.id.a2b).progress =
            mSharedPreferences.getInt("virslider", 0)
        requireView().findViewById<AppCompatSeekBar>(R.id.a2b)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onStartTrackingTouch(seekBar: SeekBar) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    hasChanged = true
                    mSharedPreferences.edit().putInt("virslider", seekBar.progress).apply()
                }

                override fun onProgressChanged(
                    seekBar: SeekBar,
                    progress: Int,
                    fromUser: Boolean
                ) {
                    try {
                        mPresenter.virtualizer?.let {
                            // Strength is applied only when the virtualizer reports strength
                            // support.
                            if (it.strengthSupported)
                                mPresenter.virtualizer?.setStrength(progress.toShort())
                        }
                    } catch (e: Exception) {
                    }
                }
            })
    }

    override fun onPresetReverbSetUp(currentPreset: Int) {
        // Restores full opacity, because onHidePresetReverb leaves this row at 0.5.
        requireView().findViewById<TextView>(R.id.ab3).alpha = 1f
        requireView().findViewById<LinearLayout>(R.id.u2).alpha = 1f
        requireView().findViewById<TextView>(R.id.ab3).text = presetReverb[currentPreset]
        // Each click builds a new ReverbDialog anchored on u2. The chosen index is both the
        // displayed name and the preset: 0 turns reverb off, while 2 enables it with preset 2. The
        // choice is saved as selected_reverb.
        requireView().findViewById<LinearLayout>(R.id.u2).setOnClickListener {
            reverbDialog =
                ReverbDialog(
                    requireContext(),
                    requireView().findViewById(R.id.u2),
                    presetReverb,
                    fullScreen
                )
            reverbDialog!!.onItemClickListener = { which ->
                hasChanged = true
                requireView().findViewById<TextView>(R.id.ab3).text = presetReverb[which]
                mPresenter.presetReverb?.enabled = which != 0
                mPresenter.presetReverb?.preset = which.toShort()
                mSharedPreferences.edit().putInt("selected_reverb", which).apply()
            }
            reverbDialog!!.show()
        }
    }

    override fun onHidePresetReverb() {
        // Closes any open picker, shows the index-0 name, dims the row, and replaces its click
        // action with a toast.
        reverbDialog?.dismiss()
        requireView().findViewById<TextView>(R.id.ab3).text = presetReverb[0]
        requireView().findViewById<TextView>(R.id.ab3).alpha = 0.5f
        requireView().findViewById<LinearLayout>(R.id.u2).alpha = 0.5f
        requireView().findViewById<LinearLayout>(R.id.u2)
            .setOnClickListener { ToastUtils.showResToast(R.string.a_c) }
    }

    /**
     * When off, the controls container drops to 0.2 opacity and i6 is shown; turning on reverses
     * both.
     */
    fun setDisableViewStatus(isOn: Boolean) {
        if (!isOn) {
            requireView().findViewById<ConstraintLayout>(R.id.fe).alpha = 0.2f
            requireView().findViewById<View>(R.id.i6).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.fe).alpha = 1f
            requireView().findViewById<View>(R.id.i6).visibility = View.GONE
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // The reverb popup is closed before the base class handles the change.
        reverbDialog?.dismiss()
        super.onConfigurationChanged(newConfig)
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Repeats the cleanup in dismiss() for any way the dialog closes, and also closes the
        // reverb popup.
        super.onDismiss(dialog)
        reverbDialog?.dismiss()
        mPresenter.listener = null
    }

    fun refreshEqualizer() {
        // Returns without touching the grid if the presenter has no equalizer.
        mPresenter.equalizer ?: return

        bands = mPresenter.equalizer!!.numberOfBands

        val gridData: MutableList<Pair<String, Int>> = mutableListOf()
        //set up sliders
        for (i in 0 until bands) {
            val band = i.toShort()
            // getCenterFreq is in milliHertz, and integer division gives whole hertz, so 60000
            // becomes "60Hz".
            val freq =
                (mPresenter.equalizer!!.getCenterFreq(band) / 1000).toString() + "Hz"

            // Stored as slider progress, not as the raw level; a level of -300 with a minimum of
            // -1500 gives 1200.
            val level = mPresenter.equalizer!!.getBandLevel(band) - minEQLevel
            gridData.add(Pair(freq, level))
        }
        // The span equals the band count, so all bands sit in a single row.
        requireView().findViewById<RecyclerView>(R.id.a1d).layoutManager =
            VideoCatchGridLayout(context, gridData.size)
        mEqualizerAdapter.setNewData(gridData)
    }

    override fun onProgressChanged(
        which: Int,
        seekBar1: SeekBar,
        level: Int,
        fromUser: Boolean
    ) {
        try {
            // The inverse of the offset in refreshEqualizer; errors from the equalizer are ignored
            // during a drag.
            mPresenter.equalizer?.setBandLevel(which.toShort(), (level + minEQLevel).toShort())
        } catch (e: Exception) {
        }
    }

    override fun onStartTrackingTouch(which: Int, seekBar1: SeekBar) {

    }

    /**
     * Any manual band edit switches the style to the custom name a2p, selects it and scrolls the
     * style row back to position 0.
     */
    override fun onStopTrackingTouch(which: Int, seekBar1: SeekBar) {
        hasChanged = true
        if (mPresenter.currentStyleName != requireContext().getString(R.string.a2p)) {
            mPresenter.currentStyleName = requireContext().getString(R.string.a2p)
            mSharedPreferences.edit().putString("style_name", requireContext().getString(R.string.a2p))
                .apply()

            mEqualizerStyles.forEach {
                it.selected = it.styleName == mPresenter.currentStyleName
            }
            mEqualizerStyleAdapter.notifyDataSetChanged()
            requireView().findViewById<RecyclerView>(R.id.a1g).scrollToPosition(0)
        }
        // The absolute level is what gets saved, not the progress; progress 1200 with a minimum of
        // -1500 stores -300.
        val level: Int = seekBar1!!.progress + minEQLevel
        try {
            mPresenter.equalizer?.setBandLevel(which.toShort(), level.toShort())
        } catch (e: Exception) {
        }
        // Only bands 0 to 4 are saved, as slide1 to slide5; edits to higher bands are applied but
        // not saved.
        when (which) {
            0 -> mSharedPreferences.edit().putInt("slide1", level).apply()
            1 -> mSharedPreferences.edit().putInt("slide2", level).apply()
            2 -> mSharedPreferences.edit().putInt("slide3", level).apply()
            3 -> mSharedPreferences.edit().putInt("slide4", level).apply()
            4 -> mSharedPreferences.edit().putInt("slide5", level).apply()
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(videoToAudio: Boolean): EqualizerDialogFragment {
            val args = Bundle()
            args.putBoolean("video_to_audio", videoToAudio)
            return EqualizerDialogFragment().apply {
                arguments = args
            }
        }
    }
}
