/*
 * Overlays the player while an operator turns a start–end range of the current video into a video
 * or GIF output, shows its progress, and then offers playback or share targets for the result.
 * setSessionTag must run first, since the lateinit presenter it sets is used by hide, the
 * operators and setDataResizeTextureView. setDataResizeTextureView configures and starts one of
 * two lazily built operators, with this view as their ProgressListener. onProgress and onResult
 * then drive the UI, and a reused success runnable swaps in the result screen no sooner than one
 * second after the start. hide, reached from the buttons, back press or a failed result, stops the
 * active operator, resumes playback and resets the overlay.
 */
package com.galrifen.pl.ui.controller.views

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.target.ImageViewTarget
import com.didiglobal.booster.instrument.c
import com.veltetor.videoplaymd.R
import com.galrifen.bpl.surface.VideoSurface
import com.galrifen.pl.base.AppPathHelper
import com.galrifen.pl.base.utils.ShareUtils
import com.galrifen.pl.base.widget.SmoothProgressBar
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.pl.ui.ffmpeg.BaseFFmpegOperator
import com.galrifen.pl.ui.ffmpeg.ConvertGifOperator
import com.galrifen.pl.ui.ffmpeg.CutVideoOperator
import com.galrifen.pl.ui.interfaces.ProgressListener
import com.galrifen.pl.ui.mvp.PlayerPresenter
import com.galrifen.pl.ui.ui.adapter.ShareAppAdapter

class VideoRecorderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : ConstraintLayout(context, attrs, defStyle), ProgressListener {
    /**
     * Pauses playback at the end of the range after the play button is tapped. It is created on
     * the first tap, reused after that, and cancelled by hide.
     */
    var mPauseRunnable: Runnable? = null

    /**
     * Invoked by hide after the overlay stops taking touches. If it is null, nothing runs.
     */
    var onHideCallback: (() -> Unit)? = null

    companion object {
        private const val TAG = "VideoRecorderView"
        /**
         * Values of mType: VIDEO selects the cut operator and the playable result, and MATCH_VIDEO
         * selects the GIF operator and the looping GIF result.
         */
        private const val VIDEO = 0
        private const val MATCH_VIDEO = 1

        private const val TYPE_REPORTER_VIDEO = "video"
        private const val TYPE_REPORTER_GIF = "gif"

    }

    init {
        LayoutInflater.from(context).inflate(R.layout.jg, this, true)
        // Both buttons use OptionClickListener: a8p with index 0 (confirm report) and a8g with
        // index 1 (cancel report).
        findViewById<TextView>(R.id.a8p).setOnClickListener(OptionClickListener(0,this))
        findViewById<TextView>(R.id.a8g).setOnClickListener(OptionClickListener(1,this))
    }

    lateinit var mPlayerPresenter: PlayerPresenter

    /**
     * Range bounds in milliseconds as passed to setDataResizeTextureView. A value of -1 means
     * unset and keeps the operator from starting.
     */
    private var mStartTime: Long = -1
    private var mEndTime: Long = -1

    /**
     * Decides which operator hide stops and which result screen the success runnable builds.
     */
    var mType = VIDEO
    //剪切视频和录制gif的operator
    private val mCutVideoOperatorLazy = lazy {
        CutVideoOperator(mPlayerPresenter.videoInfo!!.getFilePath())
    }
    /**
     * Lazy, so the operator is built only on first use, which needs mPlayerPresenter set and
     * videoInfo non-null. hide checks isInitialized so that it never builds an operator just to
     * stop it.
     */
    private val mCutVideoOperator by mCutVideoOperatorLazy
    private val mConvertGifOperatorLazy = lazy {
        ConvertGifOperator(mPlayerPresenter.videoInfo!!.getFilePath())
    }
    private val mConvertGifOperator by mConvertGifOperatorLazy

    /**
     * Wall-clock time the operator was started. onResult uses it to keep the progress screen up
     * for at least one second.
     */
    private var mOperatorStartTime = -1L

    private var mIsSuccess = false

    /**
     * Output path from the last onResult, set even on failure. The share click and the GIF load
     * read it.
     */
    var mSuccessFilePath: String? = null

    /**
     * Report label: video for VIDEO, gif for any other type.
     */
    var mTypeReporterStr = TYPE_REPORTER_VIDEO

    /**
     * Surface from the last started run, kept so onConfigurationChanged can fit it again.
     */
    private var mSurfaceView: VideoSurface? = null


    /**
     * Scales and shifts the player surface so it fills the R.id.xw container. It waits for the
     * next global layout so that sizes are measured, then removes its listener, so each call
     * adjusts once. Example: a 540x300 container and a 1080x600 surface give a scale of 0.5 on
     * both axes. It does nothing unless the surface is a View and this overlay is visible.
     */
    private fun refreshSurfaceViewLocation(surfaceView: VideoSurface?) {
        if (surfaceView !is View || visibility != View.VISIBLE) {
            return
        }
        findViewById<FrameLayout>(R.id.xw).viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener{
            override fun onGlobalLayout() {
                val rect = Rect()
                findViewById<FrameLayout>(R.id.xw)?.getGlobalVisibleRect(rect)
                val scaleX = rect.width() * 1.0f / surfaceView.width
                val scaleY = rect.height() * 1.0f / surfaceView.height
                surfaceView.scaleX = scaleX
                surfaceView.scaleY = scaleY
                val offsetY = rect.centerY() - ((surfaceView.top + surfaceView.bottom) / 2)
                // The shift moves the surface centre onto the container centre. For example, an
                // offsetY of 120 gives 120 and -120 gives -120.
                surfaceView.translationY = offsetY.toFloat()
                surfaceView.requestLayout()

                findViewById<FrameLayout>(R.id.xw).viewTreeObserver.removeOnGlobalLayoutListener(this)
            }

        })
    }

    /**
     * Leaves AB repeat, stops the operator of the current type, hides the overlay and resumes
     * playback. Clearing clickable and focus lets touches reach the views below. The black GIF
     * background, the play button, the pending pause and success runnables and the share list are
     * all reset before the next run.
     */
    fun hide() {
        mPlayerPresenter.exitAbRepeat("cut")
        c.logDebug(TAG,"hide")
        when (mType) {
            VIDEO -> {
                // Only the operator for the current mType is stopped, and only if it was built.
                if (mCutVideoOperatorLazy.isInitialized()) mCutVideoOperator.stop()
            }
            MATCH_VIDEO -> {
                if (mConvertGifOperatorLazy.isInitialized()) mConvertGifOperator.stop()
            }
        }
        visibility = View.GONE
        mPlayerPresenter.start()
        isClickable = false
        isFocusable = false
        isFocusableInTouchMode = false
        if (onHideCallback != null) {
            onHideCallback!!()
        }
        setBackgroundColor(Color.TRANSPARENT)
        findViewById<ImageView>(R.id.q4).visibility = View.GONE
        removeCallbacks(mPauseRunnable)
        removeCallbacks(mSuccessRunnable)
        findViewById<RecyclerView>(R.id.a1f).visibility = View.GONE
        mIsSuccess = false
    }

    var mShareAppList: MutableList<ApplicationInfo>? = null

    /**
     * Checks four fixed package names in order and adds only those that are installed. A
     * placeholder with flags -1 and no package name is then always appended last, and its share is
     * reported with item_name more.
     */
    fun initShareAppList() {
        mShareAppList = ArrayList()
        context.run {
            this.packageManager.run {
                getApplicationInfoByPkgName(this, "com.whatsapp")?.let { mShareAppList!!.add(it) }
                getApplicationInfoByPkgName(this, "com.facebook.katana")?.let { mShareAppList!!.add(it) }
                getApplicationInfoByPkgName(this, "com.instagram.android")?.let { mShareAppList!!.add(it) }
                getApplicationInfoByPkgName(this, "in.mohalla.sharechat")?.let { mShareAppList!!.add(it) }
            }
        }
        val item = ApplicationInfo()
        item.flags = -1
        mShareAppList!!.add(item)

        findViewById<RecyclerView>(R.id.a1f).apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            adapter = ShareAppAdapter(mShareAppList!!).apply {
                this.setOnItemClickListener { _, _, position ->
                    val applicationInfo = mShareAppList!![position]
                    // Clicks do nothing until a result path exists. The share passes this app's
                    // label and the tapped entry's package name.
                    if (mSuccessFilePath != null) {
                        PublishHostLocator.getHostBuilder("recorder_action")
                            .put("type", mTypeReporterStr)
                            .put("act", "share")
                            .put("item_name", applicationInfo.packageName?:"more")
                            .build()
                        ShareUtils.shareFile(context, mSuccessFilePath!!, context.applicationInfo.loadLabel(context.packageManager).toString(), "", applicationInfo.packageName)
                    }
                }
            }
        }
    }

    /**
     * Returns null when the lookup throws, as it does for a package that is not installed, so
     * missing apps are skipped.
     */
    private fun getApplicationInfoByPkgName(packageManager: PackageManager, pkgName: String): ApplicationInfo? {
        var applicationInfo: ApplicationInfo? = null
        try {
            applicationInfo = packageManager.getApplicationInfo(pkgName, PackageManager.GET_META_DATA)
        } catch (e: Exception) {
        }
        return applicationInfo
    }

    /**
     * Reports back before hiding. The type is whichever run was last set up.
     */
    fun onBackPressed() {
        PublishHostLocator.getHostBuilder("recorder_action").put("act","back").put("type", mTypeReporterStr).build()
        hide()
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // Fits the surface to the container again after a configuration change, using the surface
        // from the last started run.
        refreshSurfaceViewLocation(mSurfaceView)
    }

    override fun onProgress(progress: Float, time: Long) {
        // Posted so the progress bar and text change on this view's UI thread. Progress is
        // truncated, so 42.9 shows as 42.
        post {
            findViewById<SmoothProgressBar>(R.id.yx).setSmoothProgress(progress.toInt())
            val type = if (mType == VIDEO) "video" else "gif"
            findViewById<TextView>(R.id.abl).text = String.format(context.getString(R.string.a4m), type)
        }
    }

    override fun onResult(result: Int, successFilePath: String) {
        // Only a result of 1 counts as success. Anything else reports fail and hides the overlay
        // at once.
        val success = result == 1
        mSuccessFilePath = successFilePath
        c.logDebug(TAG, "isSuccess $success successFilePath:$successFilePath")
        mIsSuccess = success

        val currentTimeMillis = System.currentTimeMillis()

        val hostBuilder = PublishHostLocator.getHostBuilder("recorder_action")
        if (success) {
            hostBuilder
                .put("act", "success")
            // Delays so the success screen appears at least 1000 ms after the operator started: a
            // finish 300 ms after start waits 700 ms, a finish at exactly 1000 ms gives 0, and
            // 1500 ms skips the wait.
            var ms: Long = 1000
            if (currentTimeMillis - mOperatorStartTime > ms) {
                ms = 0L
            } else {
                ms -= (currentTimeMillis - mOperatorStartTime)
            }
            initSuccessTaskIfNeed()
            postDelayed(mSuccessRunnable, ms)
        } else {
            hostBuilder
                .put("act", "fail")
            hide()
        }
        // The type is added last so that success and failure reports share one build call.
        hostBuilder
            .put("type", mTypeReporterStr).build()

    }

    /**
     * Built once by initSuccessTaskIfNeed and reused for every later success. hide removes it if
     * it is still pending.
     */
    private var mSuccessRunnable: Runnable? = null

    private fun initSuccessTaskIfNeed() {
        if (mSuccessRunnable != null) {
            return
        }

        // Result screen: shows the share list (building it on first use) and hides the progress
        // bar. It shows a8p in place of a8g, so only the index 0 confirm option is offered.
        mSuccessRunnable = Runnable {
            findViewById<RecyclerView>(R.id.a1f).visibility = View.VISIBLE
            if (mShareAppList == null) {
                initShareAppList()
            }

            findViewById<SmoothProgressBar>(R.id.yx).visibility = View.GONE
            findViewById<TextView>(R.id.abl).text = context.getString(R.string.a4n)
            when (mType) {
                VIDEO -> {
                    findViewById<ImageView>(R.id.q4).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.pf).visibility = View.GONE
                    // The guard attaches the play listener only once, since this runnable runs
                    // again on later successes.
                    if (!findViewById<ImageView>(R.id.q4).hasOnClickListeners()) {
                        findViewById<ImageView>(R.id.q4).setOnClickListener {
                            c.logDebug(TAG, "click_play")
                            PublishHostLocator.getHostBuilder("recorder_action").put("act", "click_play").build()
                            mPlayerPresenter.start()
                            if (mPauseRunnable == null) {
                                mPauseRunnable = Runnable {
                                    findViewById<ImageView>(R.id.q4).visibility = View.VISIBLE
                                    mPlayerPresenter.seekInAbRepeat(
                                        mStartTime.toInt(),
                                        2
                                    )
                                    mPlayerPresenter.pause()
                                }
                            }
                            // Plays the range once. The tap resumes the player and schedules the
                            // pause after mEndTime - mStartTime ms, so a range of 2000 to 7000
                            // pauses after 5000 ms. The pause then seeks back to mStartTime and
                            // shows the button again.
                            postDelayed(mPauseRunnable, mEndTime - mStartTime)
                            findViewById<ImageView>(R.id.q4).visibility = View.GONE
                        }
                    }
                }
                MATCH_VIDEO -> {
                    // Covers the player with black and loops the output file in R.id.pf from its
                    // first frame. hide clears the black.
                    setBackgroundColor(Color.BLACK)
                    findViewById<ImageView>(R.id.pf).visibility = View.VISIBLE
                    Glide.with(context)
                        .asGif()
                        .load(mSuccessFilePath)
                        .into(object : ImageViewTarget<GifDrawable>(findViewById<ImageView>(R.id.pf)) {
                            override fun setResource(drawable: GifDrawable?) {
                                if (drawable != null) {
                                    c.logDebug(TAG, "load_gif_success")
                                    PublishHostLocator.getHostBuilder("recorder_action").put("act", "load_gif_succ").build()
                                    findViewById<ImageView>(R.id.pf).setImageDrawable(drawable)
                                    drawable.setLoopCount(GifDrawable.LOOP_FOREVER)
                                    drawable.startFromFirstFrame()
                                }
                            }

                            override fun onLoadFailed(errorDrawable: Drawable?) {
                                super.onLoadFailed(errorDrawable)
                                c.logDebug(TAG, "load_gif_fail")
                                PublishHostLocator.getHostBuilder("recorder_action").put("act", "load_gif_fail").build()
                            }
                        })
                }
            }
            findViewById<TextView>(R.id.a8p).visibility = View.VISIBLE
            findViewById<TextView>(R.id.a8g).visibility = View.GONE
        }
    }


    /**
     * Starts a run. Interactivity, type and buttons are set first, so an early return on unset
     * times or missing videoInfo still leaves the overlay clickable, with only a8g shown and no
     * operator started.
     */
    fun setDataResizeTextureView(type: Int, startTime: Long, endTime: Long, surfaceView: VideoSurface?) {
        isClickable = true
        isFocusable = true
        isFocusableInTouchMode = true
        mType = type
        mTypeReporterStr = if (mType == VIDEO) TYPE_REPORTER_VIDEO else TYPE_REPORTER_GIF
        c.logDebug(TAG, "show $mTypeReporterStr")
        mStartTime = startTime
        mEndTime = endTime
        findViewById<TextView>(R.id.a8g).visibility = View.VISIBLE
        findViewById<TextView>(R.id.a8p).visibility = View.GONE
        findViewById<ImageView>(R.id.pf).visibility = View.GONE

        if(mStartTime == -1L || mEndTime == -1L){
            return
        }

        if(mPlayerPresenter.videoInfo == null){
            return
        }

        // Taken before start so that onResult can measure the one-second minimum.
        mOperatorStartTime = System.currentTimeMillis()

        mSurfaceView = surfaceView
        refreshSurfaceViewLocation(surfaceView)

        PublishHostLocator.getHostBuilder("recorder_action")
            .put("act","start").put("type",mTypeReporterStr)
            .build()

        // Copies the path, the range and, for GIF, the video info into the lazily built operator
        // of this type. A null path becomes an empty string, and an unknown type returns after the
        // start report without running anything.
        val baseFFmpegOperator: BaseFFmpegOperator = when (mType) {
            VIDEO -> {
                val videoPath = mPlayerPresenter.videoInfo!!.videoInfo.path
                mCutVideoOperator.inputPath = videoPath ?: ""
                mCutVideoOperator.endTime = mEndTime
                mCutVideoOperator.startTime = mStartTime
                mCutVideoOperator
            }
            MATCH_VIDEO -> {
                val videoPath = mPlayerPresenter.videoInfo!!.videoInfo.path
                mConvertGifOperator.inputPath = videoPath ?: ""
                mConvertGifOperator.videoInfo = mPlayerPresenter.videoInfo!!.videoInfo
                mConvertGifOperator.startMs = mStartTime
                mConvertGifOperator.endMs = mEndTime
                mConvertGifOperator
            }
            else -> {
                return
            }
        }
        // Passing this view routes the onProgress and onResult callbacks back here.
        baseFFmpegOperator.start(this)
        findViewById<SmoothProgressBar>(R.id.yx).visibility = View.VISIBLE

    }

    /**
     * Must run before show, hide or back press, since it sets the lateinit presenter they use.
     */
    fun setSessionTag(tag: String) {
        mPlayerPresenter = PlayerPresenter.getPresenter(tag)
    }
}
