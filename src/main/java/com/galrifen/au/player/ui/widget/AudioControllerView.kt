/*
 * Mini player bar that shows the current track's title, artist, a cover loaded through
 * BlurTransformation, a progress bar and a play/pause icon. At construction it fills itself from
 * AudioClientManager and the saved position. Once attached, the callbacks registered in
 * registerIAudioPlayer feed onPlayerStateChanged and onCurrentPosition, which move to the UI
 * thread and update mAudioInfoBean, mPlayStatus and the views. refreshPlayerState turns the status
 * number into visibility, alpha and icon. ControlClickListener reads mPlayStatus and
 * mAudioInfoBean from outside to pick its play command.
 */
package com.galrifen.au.player.ui.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.google.android.material.internal.c
import com.veltetor.videoplaymd.R
import com.galrifen.audio.player.analytics.AnalyticsHelper
import com.galrifen.au.player.entity.AudioInfoBean
import com.galrifen.au.player.manager.AudioClientManager
import com.galrifen.au.player.ui.AudioPlayerDetailActivity
import com.galrifen.au.player.utils.BlurTransformation
import com.galrifen.feature.skin.ext.widget.SkinColorFilterImageView
import com.galrifen.md.glide.MusicCoverModel
import com.galrifen.pl.base.utils.AudioPreferences
import com.galrifen.pl.base.utils.DrawableUtils
import de.hdodenhof.circleimageview.CircleImageView
import com.galrifen.pl.base.widget.MarqueeTextView
import com.galrifen.skin.content.res.SkinCompatResources
import com.galrifen.skin.utils.SkinPreference
import com.galrifen.skin.widget.SkinCompatSupportable
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class AudioControllerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle), SkinCompatSupportable {

    /**
     * Public so ControlClickListener can read it; this bean is what play() receives and what a tap
     * on the bar opens.
     */
    var mAudioInfoBean: AudioInfoBean? = null
    var mPlayStatus = 0
    /**
     * Shared Glide options for every cover load: the transformation, plus R.drawable.r1 while
     * loading and on failure.
     */
    private val option = RequestOptions()
        .transform(BlurTransformation(context))
        .placeholder(R.drawable.r1)
        .error(R.drawable.r1)
    private var mInitJob: Job? = null

    private var mActivity: AppCompatActivity? = null

    /**
     * The layout must be inflated before any findViewById below. The bar starts GONE and only
     * becomes visible once a current track is found.
     */
    init {
        visibility = View.GONE
        LayoutInflater.from(context).inflate(R.layout.gl, this)
        // MainScope dispatches to the main thread, so this body runs after the constructor has
        // finished and mActivity is set. The job is kept so onDetachedFromWindow can cancel it.
        mInitJob = MainScope().launch {
            mAudioInfoBean = AudioClientManager.getInstance().getCurrentAudioInfo()
            mPlayStatus = AudioClientManager.getInstance().getPlayState()
            refreshPlayerState()
            mAudioInfoBean?.let {
                refreshAudioInfoView(it)
                // The saved position is read as a Long and narrowed to Int, then written to both
                // the bar and the bean so they start in step.
                val position = AudioPreferences.getLong2("current_position").toInt()
                findViewById<ProgressBar>(R.id.yx).progress = position
                mAudioInfoBean!!.position = position
                visibility = View.VISIBLE
            }?:let{
                visibility  = View.GONE
            }
        }

        findViewById<SkinColorFilterImageView>(R.id.p0).setOnClickListener(CloseClickListener)
        // Index 0 gets the Context so it can open the queue dialog; index 1 gets this view so it
        // can read mPlayStatus at click time.
        findViewById<SkinColorFilterImageView>(R.id.pl).setOnClickListener(ControlClickListener(0, context))
        findViewById<SkinColorFilterImageView>(R.id.q7).setOnClickListener(ControlClickListener(1, this))

        // Tapping the bar outside the buttons opens the detail screen for the current bean.
        setOnClickListener {
            AudioPlayerDetailActivity.start(context, mAudioInfoBean!!, 1)
            AnalyticsHelper.getInstance().recordEvent("music_bar_action", "act", "click")
        }

        applySkin()
        mActivity = b.getAppCompatActivity(context)
    }

    /**
     * Both callbacks forward to the public handlers below; nothing is registered while mActivity
     * is null.
     */
    private fun registerIAudioPlayer(){
        mActivity?.let {
            // listen to player state and playback position updates of the activity
            c.observePlayState(it) { playStatus, currentPlayInfo ->
                onPlayerStateChanged(playStatus, currentPlayInfo)
            }
            c.observeProgress(it) {
                onCurrentPosition(it)
            }
        }

    }

    /**
     * Skin names containing _light get a translucent grey track and all others a translucent white
     * one; the progress layer uses the current skin's accent colour.
     */
    override fun applySkin() {
        val prefix = SkinPreference.getInstance().skinName
        val colorString =
            if (prefix.contains("_light")) "#88d6d6d6" else "#44FFFFFF"
        val mColor = Color.parseColor(colorString)
        findViewById<ProgressBar>(R.id.yx).progressDrawable = DrawableUtils.createProgressDrawable(
            mColor,
            0,
            0,
            0,
            SkinCompatResources.getColor(context, R.color.audio_player_colorAccent),
            0
        )
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        registerIAudioPlayer()
    }

    /**
     * Does nothing when mActivity is null; otherwise the update is posted to the UI thread, and
     * the Long position is narrowed to Int.
     */
    fun onCurrentPosition(position: Long){
        mActivity?.runOnUiThread {
            mAudioInfoBean?.let {
                // The bean takes the new position, the same value the bar moves to.
                it.position = position.toInt()
            }
            findViewById<ProgressBar>(R.id.yx).progress = position.toInt()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Only the startup load is cancelled here; a job that has already finished is left alone.
        mInitJob?.let { job ->
            if (job.isActive)
                job.cancel()
        }
    }

    /**
     * The incoming specs are ignored: width and height are both forced EXACTLY, with the height
     * taken from R.dimen.a03 and truncated to whole pixels.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val defaultMeasureWidth =
            View.MeasureSpec.makeMeasureSpec(b.getScreenWidth(context), View.MeasureSpec.EXACTLY)
        val defaultMeasureHeight =
            View.MeasureSpec.makeMeasureSpec(context.resources.getDimension(R.dimen.a03).toInt(), View.MeasureSpec.EXACTLY)
        super.onMeasure(defaultMeasureWidth, defaultMeasureHeight)
    }

    /**
     * The bean is replaced only on status 2 or when none is held yet. For example, status 3 with a
     * bean present keeps the old bean and only updates the icon and visibility.
     */
    fun onPlayerStateChanged(playStatus: Int, currentPlayInfo: AudioInfoBean?) {
        mActivity?.runOnUiThread {
            mPlayStatus = playStatus
            if (2 == mPlayStatus || mAudioInfoBean == null) {
                mAudioInfoBean = currentPlayInfo
                refreshAudioInfoView(mAudioInfoBean)
            }
            refreshPlayerState()
        }
    }

    /**
     * Skips all view work once the host activity is destroyed; a null bean changes nothing.
     */
    fun refreshAudioInfoView(bean: AudioInfoBean?) {
        if (mActivity?.let { it.isDestroyed } == true)
            return
        bean?.apply {
            if (!artist.isNullOrEmpty()) {
                findViewById<TextView>(R.id.a86).text = artist
                findViewById<TextView>(R.id.a86).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.a86).visibility = View.GONE
            }
            // Drops everything from the last dot on: "song.live.mp3" shows as "song.live", and a
            // title with no dot is shown whole.
            var filePath = title
            if (filePath.contains(".")) {
                filePath = filePath.substring(0, filePath.lastIndexOf("."))
            }
            findViewById<MarqueeTextView>(R.id.ab0).text = filePath
            Glide.with(context)
                .asBitmap()
                .load(MusicCoverModel(path))
                .apply(option)
                .into(findViewById<CircleImageView>(R.id.p5))
            // Max and progress come from duration and position, so both must be in the same unit.
            findViewById<ProgressBar>(R.id.yx).max = duration.toInt()
            findViewById<ProgressBar>(R.id.yx).progress = position
        }
    }

    /**
     * Statuses 2, 3 and 4 make the bar visible and fade it to full opacity. Statuses 2 and 4 show
     * R.drawable.ql, the states ControlClickListener answers with pause(); most other statuses
     * show R.drawable.kq.
     */
    fun refreshPlayerState() {
        when (mPlayStatus) {
            2, 4 -> {
                visibility = View.VISIBLE
                if (alpha != 1f) {
                    // setListener(null) drops the GONE listener that a previous fade-out attached,
                    // so this fade-in's own end does not hide the bar.
                    animate().alpha(1f).setDuration(150).setListener(null).start()
                }
                findViewById<SkinColorFilterImageView>(R.id.q7).setImageResource(R.drawable.ql)
            }
            3 -> {
                if (visibility != View.VISIBLE) {
                    visibility = View.VISIBLE
                }
                if (alpha != 1f) {
                    animate().alpha(1f).setDuration(150).setListener(null).start()
                }
                findViewById<SkinColorFilterImageView>(R.id.q7).setImageResource(R.drawable.kq)
            }
            5, 0 -> {
                findViewById<SkinColorFilterImageView>(R.id.q7).setImageResource(R.drawable.kq)
            }
            7 -> {
                // the play icon is left unchanged in this state
            }
            else -> {
                findViewById<SkinColorFilterImageView>(R.id.q7).setImageResource(R.drawable.kq)
            }
        }
        // States 5 and 9 fade the bar out over 150 ms and only then set it to GONE. A later state
        // 2, 3 or 4 fades it back in.
        val hidePlayerState = arrayOf(5, 9)
        if (hidePlayerState.contains(mPlayStatus)) {
            animate().alpha(0f).setDuration(150).setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    visibility = View.GONE
                }
            })
        }
    }

}
