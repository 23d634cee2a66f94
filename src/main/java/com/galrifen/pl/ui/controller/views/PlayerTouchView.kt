/*
 * PlayerTouchView is an overlay on a video player that turns touches into player actions: taps,
 * double taps on the left, middle or right third, long press, one-finger swipes for brightness,
 * volume and seeking, and two-finger pinch zoom with panning. Each event goes first through a
 * GestureDetector for taps. onTouchEvent then runs pinch and pan tracking, and finally the
 * single-finger swipe logic, reporting results through mIControllerTouchCallBack. Zoom state is
 * shared by zoomScale, matrix and three rectangles: updateContentRect sizes the scaled video, and
 * applyPan clamps the translation and reports the visible region. setSessionTag must run before
 * any touch or fitVideoSize, because mPlayerPresenter is lateinit and is read on every event.
 */
package com.galrifen.pl.ui.controller.views

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.graphics.Matrix
import android.graphics.Point
import android.graphics.RectF
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.WindowManager
import android.widget.FrameLayout
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.veltetor.videoplaymd.R
import com.galrifen.bpl.controller.PlayerControl
import com.galrifen.pl.base.utils.StatusBarUtils
import com.galrifen.pl.ui.controller.PlayerViewCallback
import com.galrifen.pl.ui.mvp.PlayerPresenter
import com.galrifen.pl.ui.publish.PublishPanel
import com.galrifen.pl.ui.utils.ScreenUtils
import com.galrifen.pl.ui.utils.VolumeUtils
import io.github.prototypez.appjoint.AppJoint
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.abs
import kotlin.math.sqrt

class PlayerTouchView : FrameLayout {
  /**
   * Set by updateScreenSize from scaledWidth and scaledHeight (height over width in portrait,
   * width over height in landscape). updateContentRect uses it to derive one half-extent of the
   * content from the other.
   */
  var aspectRatio: Float = 0.0f
  private lateinit var mPlayerPresenter: PlayerPresenter
  private var brightnessLevel: Int = 0
  private var videoDuration: Float = 0.0f
  /**
   * Playback position at ACTION_DOWN, computed from duration times per-mille progress. It is the
   * baseline for the reported seek delta and for the MAX_TIME cap.
   */
  private var seekStartPosition: Long = 0
  /**
   * Last position passed to updateSeekProgress; a new seek step commits only if it lies past this
   * value in the direction the finger moved.
   */
  private var seekPosition: Long = 0
  /**
   * Finger count kept from ACTION_DOWN and POINTER_DOWN/UP, and reset to 0 on release; pinch and
   * pan need at least 2.
   */
  private var pointerCount: Int = 0
  /**
   * Distance between the first two pointers at the last accepted pinch step. 0 means no pinch has
   * started, and a nonzero value at release triggers the zoom-end callbacks.
   */
  private var lastPinchDistance: Float = 0.0f
  var videoType: Int = 0
  private var screenHeight = 0
  private var screenWidth = 0
  /**
   * When true, taps and double taps are swallowed without action and the swipe stage returns
   * false.
   */
  private var closeGesture: Boolean = false
  /**
   * Set during a pinch when publishEnabled is true. While it is set, the next tap or double tap
   * only unlocks, and moves turn on zoomEnabled so the picture pans.
   */
  private var gestureLocked: Boolean = false
  private var gestureJob: Job? = null
  /**
   * Distance a single finger must travel before a swipe type is chosen.
   */
  private var minSwipeDistance: Int = 0
  private var scaledHeight: Int = 0
  var lastAction: String? = null
  private var downX: Float = 0.0f
  private var downY: Float = 0.0f
  private var scaledWidth: Int = 0
  /**
   * Down position kept for the whole gesture, unlike downX/downY, which advance as steps are
   * applied; the edge-band checks use these values.
   */
  private var initialX: Float = 0.0f
  private var initialY: Float = 0.0f
  var lastChangeActionTime: Long? = null
  var screenLock: Boolean = false
  private var longPressed: Boolean = false
  /**
   * Brightness in per-mille, 0 to 1000; callbacks receive it divided by 10 as a percent.
   */
  private var brightnessPercent: Float = 0.0f
  /**
   * Volume on VolumeUtils' level scale, clamped to 0..2000 during a swipe.
   */
  private var volumeLevel: Float = 0.0f
  /**
   * Seek position in per-mille of videoDuration during a progress swipe.
   */
  private var progressValue: Float = 0.0f
  private var volumeSwipe: Boolean = false
  private var progressSwipe: Boolean = false
  private var brightnessSwipe: Boolean = false
  var zoomEnabled: Boolean = false
  private var doubleClick: Boolean = false
  /**
   * In portrait these hold the display's short and long sides. In landscape, updateScreenSize
   * stores the long side in screenShortSide and the short side in screenLongSide, so the pair acts
   * as width and height of the current orientation.
   */
  private var screenShortSide: Int = 0
  private var screenLongSide: Int = 0
  /**
   * A pinch clamps innerZoomProcess to 0.25..6. Any value from 0.91 to 1.1 makes zoomScale exactly
   * 1, while innerZoomProcess keeps the raw value: 1.05 gives 1, and 1.2 gives 1.2.
   */
  private val minZoomScale = 0.25f
  private val maxZoomScale = 6f
  private var zoomScale: Float = 1f
  private val zoomSnapMax = 1.1f
  private val zoomSnapMin = 0.91f

  /**
   * Largest forward jump one progress swipe may make from seekStartPosition. For longer videos it
   * is also the span covered by a swipe across 90% of the width.
   */
  var MAX_TIME = 120 * 1000f
  private var portrait: Boolean = true
  /**
   * Accumulates the pinch scale (preScale) and the pan translations. viewRect holds the view
   * bounds, set on the first touch; displayRect is viewRect mapped through this matrix;
   * contentRect is the scaled video centred on the screen.
   */
  private val matrix = Matrix()
  private val viewRect = RectF()
  private val displayRect = RectF()
  /**
   * Midpoint of the two pointers at the previous move. (-1, -1) means none, so the first move
   * after a release only records a centre and does not pan.
   */
  private var lastTouchCenter = Pair(-1f, -1f)
  private val contentRect = RectF()
  /**
   * Raw sum of pinch steps before clamping and snapping; zoomScale is derived from it.
   */
  var innerZoomProcess = 1f
  var mGestureDetector: GestureDetector
  var mIControllerTouchCallBack: PlayerViewCallback? = null
  /**
   * Changes in pinch distance of 2 px or less are ignored.
   */
  private var touchSlop = 0
  var mOnControllerListener: PlayerControl? = null
  private var canClick = true

  /**
   * 获取亮度值
   */
  private fun getCurrBrightness() = mPlayerPresenter.getBrightness()

  /**
   * Binds the presenter for this session tag and takes its stored zoom scale, so the zoom carries
   * over to this view.
   */
  fun setSessionTag(tag: String) {
    mPlayerPresenter = PlayerPresenter.getPresenter(tag)
    zoomScale = mPlayerPresenter.zoomScale
  }

  fun setCanClick(canClick: Boolean) {
    this.canClick = canClick
  }

  fun setCloseGesture(closeGesture: Boolean) {
    this.closeGesture = closeGesture
  }

  fun setDoubleClick(doubleClick: Boolean) {
    this.doubleClick = doubleClick
  }

  fun isDoubleClick() = doubleClick

  constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)

  @SuppressLint("ClickableViewAccessibility")
  constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
      context,
      attrs,
      defStyleAttr
  ) {
    minSwipeDistance = resources.getDimensionPixelSize(R.dimen.a56)
    innerZoomProcess = 1f
    zoomScale = 1f
    canClick = true
    MAX_TIME = 120 * 1000f
    // The detector's handler is on the main looper, so tap and long-press callbacks arrive on the
    // UI thread.
    mGestureDetector = GestureDetector(context, gestureListener, Handler(Looper.getMainLooper()))
    isClickable = true
    isFocusable = true
    isFocusableInTouchMode = true
    touchSlop = 2
    requestFocus()
    StatusBarUtils.getStatusBarHeight(context)

    // Short side is the smaller and long side the larger of the display's real size.
    // updateScreenSize then reassigns both according to orientation.
    screenShortSide = Point().let {
      (context.getSystemService("window") as WindowManager).defaultDisplay.getRealSize(it)
      if (it.x > it.y) it.y else it.x
    }
    screenLongSide = Point().let {
      (context.getSystemService("window") as WindowManager).defaultDisplay.getRealSize(it)
      if (it.x < it.y) it.y else it.x
    }
    updateScreenSize()
    // Read once here; updateContentRect uses it to decide whether a pinch sets gestureLocked.
    publishEnabled = AppJoint.service(PublishPanel::class.java).isLandscape()
  }

  /**
   * 当前播放的视频时间
   */
  private fun getVideoCurrentPos() = mOnControllerListener!!.currentPosition.toLong()

  /**
   * 视频时长
   */
  private fun getVideoDuration() = mOnControllerListener!!.duration.toLong()

  /**
   * 当前播放进度，千分比进度
   */
  private fun getVideoProgress(): Int {
    // Per-mille progress: position 30000 of duration 120000 gives 250. Returns -1 when duration is
    // not positive, which blocks progress swipes later on.
    val duration = mOnControllerListener!!.duration
    if (duration > 0) {
      return (1000L * mOnControllerListener!!.currentPosition / duration).toInt()
    }
    return -1
  }

  /**
   * Pans only while zoomed in (zoomScale > 1). On each axis where the content is smaller than the
   * screen it recentres; otherwise it clamps the step so the content keeps covering the screen
   * edges. Then it recomputes displayRect and reports the offset plus the visible fraction of the
   * content.
   */
  fun applyPan(dx: Float, dy: Float) {
    if (zoomScale > 1) {
      val l = contentRect.left
      val l1 = if (l > 0) {
        if (displayRect.left != 0f) -displayRect.left else 0f
      } else {
        when {
          // Example: content 2160 wide on a 1080-wide screen has contentRect.left -540. With
          // displayRect.left 500 and dx 100, 600 > 540, so the step becomes 40 and the content
          // stops at its left edge.
          displayRect.left + dx > -l -> -l - displayRect.left
          displayRect.left + contentRect.right + dx < screenShortSide -> screenShortSide - contentRect.right - displayRect.left
          else -> dx
        }
      }

      val top = contentRect.top
      val t1 = if (top > 0) {
        if (displayRect.top != 0f) -displayRect.top else 0f
      } else {
        when {
          displayRect.top + dy + top > 0 -> -top - displayRect.top
          displayRect.top + contentRect.bottom + dy < screenLongSide -> screenLongSide - contentRect.bottom - displayRect.top
          else -> dy
        }
      }
      matrix.postTranslate(l1, t1)
    } else {
      // At scale 1 or below, the matrix is translated by the negative of displayRect's mapped
      // origin, pulling the picture back instead of panning it.
      matrix.mapRect(displayRect)
      matrix.postTranslate(-displayRect.left, -displayRect.top)
    }
    displayRect.set(viewRect)
    matrix.mapRect(displayRect)
    if (zoomScale == 1f) {
      mIControllerTouchCallBack?.onVideoTransform(
          displayRect.left,
          displayRect.top,
          0f,
          0f,
          1f,
          1f
      )
    } else {
      // Fractions of contentRect that are visible. For content 2160 wide at left -540 with no pan
      // on a 1080 screen, left is 540/2160 = 0.25 and right is 1620/2160 = 0.75.
      mIControllerTouchCallBack?.onVideoTransform(
          displayRect.left,
          displayRect.top,
          (-contentRect.left - displayRect.left) / contentRect.width(),
          (-contentRect.top - displayRect.top) / contentRect.height(),
          (screenShortSide - displayRect.left - contentRect.left) / contentRect.width(),
          (screenLongSide - contentRect.top - displayRect.top) / contentRect.height()
      )
    }
  }

  /**
   * Sizes the video to the screen by the mode in historyInfo.videoMode (0 when absent), writing
   * scaledWidth and scaledHeight. updateScreenSize then recomputes aspectRatio and contentRect
   * from them. It requires videoInfo to be non-null.
   */
  fun fitVideoSize() {
    val videoInfo = mPlayerPresenter.videoInfo!!.videoInfo
    val with: Float
    val height: Float
    // Rotation of 90 or 270 swaps the stored dimensions, so sizing uses the displayed orientation.
    if (videoInfo.rotationDegrees == 90 || videoInfo.rotationDegrees == 270) {
      with = videoInfo.height.toFloat()
      height = videoInfo.width.toFloat()
    } else {
      with = videoInfo.width.toFloat()
      height = videoInfo.height.toFloat()
    }

    // 按固定比例
    fun fitRatio(ratioWidth: Float, ratioHeight: Float) {
      // Fits a fixed ratio to the limiting side. For 16:9 on 1080x2400, 1.78 > 0.45, so the result
      // is 1080 wide and 1080*9/16 = 607 high.
      if (ratioWidth / ratioHeight > screenShortSide.toFloat() / screenLongSide) {
        scaledWidth = screenShortSide
        scaledHeight = (screenShortSide * ratioHeight / ratioWidth).toInt()
      } else {
        scaledHeight = screenLongSide
        scaledWidth = (screenLongSide * ratioWidth / ratioHeight).toInt()
      }
    }

    // 1:1
    fun cX1() {
      when {
        // Keeps native size when the video fits both sides; otherwise it scales to the side that
        // overflows. For 1920x1080 on 1080x2400, the width overflows, giving 1080x607.
        screenShortSide >= with && screenLongSide >= height -> {
          scaledWidth = with.toInt()
          scaledHeight = height.toInt()
        }
        screenShortSide >= with -> {
          scaledHeight = screenLongSide
          scaledWidth = (with * screenLongSide / height).toInt()
        }
        else -> {
          scaledWidth = screenShortSide
          scaledHeight = (height * screenShortSide / with).toInt()
        }
      }
    }

    // 适应屏幕
    fun c1X1() {
      // Fits inside the screen by the side with the larger video-to-screen ratio, preserving the
      // video's proportions.
      if (with / screenShortSide <= height / screenLongSide) {
        scaledHeight = screenLongSide
        scaledWidth = (with * screenLongSide / height).toInt()
      } else {
        scaledWidth = screenShortSide
        scaledHeight = (height * screenShortSide / with).toInt()
      }
    }

    // 填充
    fun cFill() {
      scaledWidth = screenShortSide
      scaledHeight = screenLongSide
    }

    // 按屏幕比例
    fun cStretch() {
      // Either branch yields a size with the screen's own proportions, regardless of the video's.
      val screenRatio = screenShortSide / screenLongSide.toFloat()
      val videoRatio = with / height
      if (videoRatio > screenRatio) {
        scaledHeight = screenLongSide
        scaledWidth = (screenLongSide * screenRatio).toInt()
      } else {
        scaledWidth = screenShortSide
        scaledHeight = (screenShortSide / screenRatio).toInt()
      }
    }

    when (videoInfo.historyInfo?.videoMode ?: 0) {
      0 -> cX1()
      1, 2 -> c1X1()
      3 -> cFill()
      4 -> fitRatio(16f, 9f)
      5 -> fitRatio(4f, 3f)
      6 -> fitRatio(18f, 9f)
      7 -> cStretch()
    }
    updateScreenSize()
  }

  /**
   * Reports the target position with its delta from seekStartPosition. It moves downX to x so the
   * next step is measured from here, and records seekPosition for the direction check.
   */
  fun updateSeekProgress(x: Float, tagetPosition: Long) {
    downX = x
    mIControllerTouchCallBack?.onProgressChange(
        videoDuration.toInt(), tagetPosition, tagetPosition - seekStartPosition
    )
    seekPosition = tagetPosition
  }

  fun unlockGesture() {
    gestureLocked = false
    zoomEnabled = false
    mIControllerTouchCallBack?.onExitZoom()
  }

  /**
   * Clears the zoom lock and panning, and re-reads the display size for the current orientation.
   * It recomputes aspectRatio from the scaled sizes, rebuilds contentRect at the current zoom
   * without touching the matrix, and applyPan(0, 0) then re-clamps and reports the transform.
   */
  fun updateScreenSize() {
    gestureLocked = false
    zoomEnabled = false
    if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
      screenShortSide = Point().let {
        (context.getSystemService("window") as WindowManager).defaultDisplay.getRealSize(it)
        if (it.x < it.y) it.y else it.x
      }
      screenLongSide = Point().let {
        (context.getSystemService("window") as WindowManager).defaultDisplay.getRealSize(it)
        if (it.x > it.y) it.y else it.x
      }
      aspectRatio = scaledWidth / scaledHeight.toFloat()
      portrait = false
    } else {
      portrait = true
      screenShortSide = Point().let {
        (context.getSystemService("window") as WindowManager).defaultDisplay.getRealSize(it)
        if (it.x > it.y) it.y else it.x
      }
      screenLongSide = Point().let {
        (context.getSystemService("window") as WindowManager).defaultDisplay.getRealSize(it)
        if (it.x < it.y) it.y else it.x
      }
      // Example in portrait: scaled 1080x607 gives aspectRatio 607/1080 ≈ 0.562.
      aspectRatio = scaledHeight / scaledWidth.toFloat()
    }
    updateContentRect(zoomScale, false)
    applyPan(0f, 0f)
  }

  /**
   * Rebuilds contentRect centred on the screen at zoomScale. When changed is true, it also
   * prescales the matrix by zoomScale / prevScale, so the matrix follows the pinch: going from 1.5
   * to 2 multiplies by about 1.333.
   */
  fun updateContentRect(
    prevScale: Float,
    changed: Boolean
  ) {
    if (publishEnabled && changed) {
      gestureLocked = true
    }
    val diffScale = zoomScale / prevScale
    val offsetWidth: Float
    val offsetHeight: Float

    // Portrait derives the half-width from scaledWidth and the half-height through aspectRatio.
    // With zoomScale 2, scaledWidth 1080 and aspectRatio 0.562, the half-extents are 1080 and
    // about 607, giving roughly (-540, 593, 1620, 1807) on a 1080x2400 screen.
    if (portrait) {
      offsetWidth = zoomScale * scaledWidth / 2
      offsetHeight = aspectRatio * offsetWidth
    } else {
      offsetHeight = zoomScale * scaledHeight / 2
      offsetWidth = aspectRatio * offsetHeight
    }
    contentRect.set(
        screenShortSide / 2 - offsetWidth,
        screenLongSide / 2 - offsetHeight,
        screenShortSide / 2 + offsetWidth,
        screenLongSide / 2 + offsetHeight
    )

    if (changed) {
      matrix.preScale(diffScale, diffScale)
    }
  }

  fun triggerSingleTap() {
    mIControllerTouchCallBack?.onSingleTap()
  }

  /**
   * Returns matrix, scale and rectangles to identity. displayRect is emptied and filled again by
   * the next applyPan.
   */
  fun resetZoom() {
    zoomScale = 1f
    innerZoomProcess = 1f
    displayRect.setEmpty()
    matrix.reset()
    gestureLocked = false
    zoomEnabled = false
  }

  private var publishEnabled: Boolean = false

  var gestureListener: GestureDetector.SimpleOnGestureListener = object : GestureDetector.SimpleOnGestureListener() {
    // Returning false for the down means mGestureDetector.onTouchEvent does not consume
    // ACTION_DOWN, so the down still reaches the pinch and swipe stages in onTouchEvent.
    override fun onDown(e: MotionEvent): Boolean {
      mIControllerTouchCallBack?.onTouchDown()
      return false
    }

    // GestureDetector calls this only once a double tap is ruled out, so a double tap never
    // triggers onSingleTap first.
    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
      if (closeGesture) return true
      if (!canClick) return true
      if (gestureLocked) {
        unlockGesture()
        return true
      }
      mIControllerTouchCallBack?.onSingleTap()
      return true
    }

    override fun onLongPress(event: MotionEvent?) {
      super.onLongPress(event)
      if (gestureLocked) return
      // longPressed is set only when the callback accepts the press. While it is set, onTouchEvent
      // skips pinch and swipe moves until ACTION_UP calls onLongPressEnd.
      val result = mIControllerTouchCallBack?.onLongPress() ?: false
      if (result) {
        longPressed = true
      }
    }

    override fun onDoubleTap(event: MotionEvent): Boolean {
      if (closeGesture) return true
      if (screenLock) return true
      if (gestureLocked) {
        unlockGesture()
        return true
      }
      // onTouchEvent clears this on the next ACTION_DOWN, so isDoubleClick reflects only the
      // latest gesture.
      doubleClick = true
      // The value from c.getScreenWidth(context) is split into thirds. For example, with 1080 the boundaries
      // are at 360 and 720, and the middle third is the center action.
      val longSide = com.google.android.material.internal.c.getScreenWidth(context) / 3
      when {
        // The outer thirds swap rewind and fast-forward when b.isRtl(context) is true. Each branch
        // stores a lastAction string, and 451 stamps its time.
        event.x <= longSide -> if (b.isRtl(context)) {
          mIControllerTouchCallBack?.fastForward()
          lastAction = "action_fast_forward"
        } else {
          mIControllerTouchCallBack?.rewind()
          lastAction = "action_rewind"
        }
        event.x >= longSide * 2 -> if (b.isRtl(context)) {
          mIControllerTouchCallBack?.rewind()
          lastAction = "action_rewind"
        } else {
          mIControllerTouchCallBack?.fastForward()
          lastAction = "action_fast_forward"
        }
        else -> {
          mIControllerTouchCallBack?.onDoubleTapCenter()
          lastAction = "action_doube_center"
        }
      }

      lastChangeActionTime = System.currentTimeMillis()
      return true
    }
  }

  override fun onConfigurationChanged(newConfig: Configuration?) {
    super.onConfigurationChanged(newConfig)
    // Screen sides are re-read first because fitVideoSize sizes the video against them;
    // fitVideoSize then calls updateScreenSize again with the new scaled sizes.
    updateScreenSize()
    fitVideoSize()
  }

  @SuppressLint("ClickableViewAccessibility")
  override fun onTouchEvent(event: MotionEvent?): Boolean {
    if (event?.action == MotionEvent.ACTION_DOWN) {
      doubleClick = false
    }
    // A true result here (for example onDoubleTap on the second down) ends handling, so the pinch
    // and swipe stages never see that event.
    if (mGestureDetector.onTouchEvent(event)) return true
    var consumed = false
    // Pinch tracking is skipped for isYoutubeVideo, under screenLock, and once a one-finger swipe
    // or long press has begun, so a gesture cannot change type midway.
    if (!mPlayerPresenter.isYoutubeVideo && !screenLock && !brightnessSwipe && !volumeSwipe && !progressSwipe && !longPressed) {
      when (event!!.action and MotionEvent.ACTION_MASK) {
        MotionEvent.ACTION_POINTER_DOWN -> pointerCount += 1
        MotionEvent.ACTION_POINTER_UP -> pointerCount -= 1
        MotionEvent.ACTION_DOWN -> {
          pointerCount = 1
          gestureJob?.cancel()
        }
        MotionEvent.ACTION_UP,
        MotionEvent.ACTION_CANCEL -> {
          lastTouchCenter = Pair(-1f, -1f)
          // A nonzero pinch distance at release means a pinch happened, so the end of the zoom is
          // reported and recorded as the last action.
          if (lastPinchDistance != 0f) {
            lastAction = "action_geszoom"
            lastChangeActionTime = System.currentTimeMillis()
            mIControllerTouchCallBack?.onPinchZoomEnd()
            mIControllerTouchCallBack?.onZoomGestureEnd()
          }
          pointerCount = 0
          lastPinchDistance = 0.0f
          gestureJob = MainScope().launch(Dispatchers.Main) {
            delay(200)
          }
        }
        MotionEvent.ACTION_UP -> {
          pointerCount -= 1
          if (gestureLocked) {
            mIControllerTouchCallBack?.onZoomGestureEnd()
          }
        }
        MotionEvent.ACTION_MOVE -> {
          // Needs two counted fingers and a presenter that is not in audio mode.
          if (pointerCount >= 2 && !mPlayerPresenter.isAudioMode) {
            // 双指捏合
            val scale = if (event.pointerCount > 1) {
              val dx = event.getX(0) - event.getX(1)
              val dy = event.getY(0) - event.getY(1)
              sqrt((dx * dx + dy * dy).toDouble())
            } else {
              0.toDouble()
            }.toFloat()
            // The first accepted step only stores the baseline distance; later steps add (ratio -
            // 1) to innerZoomProcess.
            if (abs(scale - lastPinchDistance) > touchSlop) {
              if (lastPinchDistance > 0) {
                val preScale = zoomScale
                // Example: distance 200 growing to 240 adds 0.2, so 1.0 becomes 1.2 and zoomScale
                // is 1.2; 200 growing to 210 gives 1.05, which snaps zoomScale to 1.
                innerZoomProcess += (scale / lastPinchDistance - 1)
                zoomScale = when {
                  innerZoomProcess < minZoomScale -> {
                    innerZoomProcess = minZoomScale
                    innerZoomProcess
                  }
                  innerZoomProcess > maxZoomScale -> {
                    innerZoomProcess = maxZoomScale
                    innerZoomProcess
                  }
                  else -> {
                    if (innerZoomProcess < zoomSnapMin || innerZoomProcess > zoomSnapMax) {
                      innerZoomProcess
                    } else {
                      1f
                    }
                  }
                }
                // The old scale is passed so the matrix is prescaled by the ratio of new to old.
                updateContentRect(preScale, true)
                mIControllerTouchCallBack?.onZoomChange(zoomScale)
              }
              lastPinchDistance = scale
            }
            // 双指移动
            val center = Pair(
                (event.getX(0) + event.getX(1)) / 2,
                (event.getY(0) + event.getY(1)) / 2
            )
            if (lastTouchCenter.first != -1f) {
              applyPan(
                  center.first - lastTouchCenter.first,
                  center.second - lastTouchCenter.second
              )
            }
            lastTouchCenter = center
          }
        }
      }
      // Two-finger events and any event after a pinch began are consumed here and never reach the
      // single-finger code.
      consumed = pointerCount >= 2 || lastPinchDistance != 0f
    }
    if (consumed) return true
    // When the callback disables gestures, events are swallowed, except during a long press, so
    // its ACTION_UP can still reach the cleanup below.
    if (!mIControllerTouchCallBack!!.isGestureEnabled() && !longPressed) {
      return true
    }
    if (closeGesture) return false
    screenHeight = com.google.android.material.internal.c.getScreenHeight(context)
    screenWidth = com.google.android.material.internal.c.getScreenWidth(context)
    // viewRect is set once, on the first touch that reaches this point, and the rectangles and
    // contentRect are initialised from it.
    if (viewRect.isEmpty) {
      viewRect.set(0f, 0f, screenWidth.toFloat(), screenHeight.toFloat())
      displayRect.set(viewRect)
      matrix.mapRect(displayRect)
      updateContentRect(zoomScale, false)
    }
    if (event!!.action == MotionEvent.ACTION_DOWN) {
      downX = event.x
      downY = event.y

      initialX = event.x
      initialY = event.y
      // Example: duration 600000 with progress 250 gives a seek start of 150000.
      seekStartPosition = (getVideoDuration().toFloat() * getVideoProgress() / 1000).toLong()
    }

    // dx and dy are measured from downX/downY, which each branch moves forward after applying a
    // step, so every step is incremental.
    if (event.action == MotionEvent.ACTION_MOVE && !screenLock && !longPressed) {
      val cx = event.x
      val cy = event.y
      val dx = cx - downX
      val dy = cy - downY
      val absDeltaX = Math.abs(dx)
      val absDeltaY = Math.abs(dy)

      if (zoomEnabled) {
        applyPan(dx, dy)
        downX = cx
        downY = cy
      }

      if (brightnessSwipe) {
        // Swipes that started in the top or bottom twelfth are not handled; on a 2400 px screen
        // that means above 200 or below 2200.
        if (initialY < screenHeight / 12 || initialY > (screenHeight / 12) * 11) {
          return false
        } else {
          // Movement as per-mille of screen height: 240 px on 2400 is 100, which is 10%
          // brightness. Moving down lowers brightness.
          val p = absDeltaY * 1000 / screenHeight.toFloat()
          brightnessPercent = if (dy > 0) {
            brightnessPercent - p
          } else {
            brightnessPercent + p
          }
          // Example: per-mille 500 with a maximum of 255 gives level 127. An out-of-range level
          // re-anchors downY before the per-mille value is clamped.
          var level = (brightnessPercent * ScreenUtils.getMaxBrightness() / 1000).toInt()
          if (level < 0 || level > ScreenUtils.getMaxBrightness()) {
            downY = cy
          }

          if (brightnessPercent < 0) {
            brightnessPercent = 0f
            level = 0
          }

          if (brightnessPercent > 1000) {
            level = ScreenUtils.getMaxBrightness()
            brightnessPercent = 1000f
          }

          // The new level is committed, and downY re-anchored, only when it moved in the finger's
          // direction relative to the last reported brightnessLevel.
          if (dy > 0) {
            if (level <= brightnessLevel) {
              downY = cy
              brightnessLevel = level
              mIControllerTouchCallBack?.onBrightnessChange(level, (brightnessPercent / 10).toInt())
            }
          } else {
            if (level >= brightnessLevel) {
              downY = cy
              brightnessLevel = level
              mIControllerTouchCallBack?.onBrightnessChange(level, (brightnessPercent / 10).toInt())
            }
          }
        }
      }

      if (volumeSwipe) {
        if (initialY < screenHeight / 12 || initialY > (screenHeight / 12) * 11) {
          return false
        } else {
          // Same per-mille-of-height step on the 0..2000 level scale: 240 px on 2400 moves 100
          // units.
          val p = (absDeltaY * 1000 / screenHeight.toFloat())
          volumeLevel = (if (dy > 0) {
            volumeLevel - p
          } else {
            volumeLevel + p
          })

          if (volumeLevel < 0 || volumeLevel > 2000) {
            downY = cy
          }

          // NaN is logged and replaced by 0 before the value reaches roundToInt().
          if (volumeLevel.isNaN()) {
            com.didiglobal.booster.instrument.c.logError(
                "PlayerTouchView",
                "downSoundProgress.isNaN() is true p = $p " +
                    "VolumeUtils.maxVolume = ${VolumeUtils.getMaxVolume()} VolumeUtils.exceedMaxVolume = ${VolumeUtils.extraVolume}",
                IllegalArgumentException("Cannot round NaN value.")
            )
            volumeLevel = 0f
          }
          // Rounded and clamped so VolumeUtils.levelToVolume receives a whole level within
          // 0..2000.
          volumeLevel =
              volumeLevel.roundToInt().coerceAtLeast(0).coerceAtMost(2000)
                  .toFloat()

          // Commits only when the level moved in the finger's direction compared with the current
          // system volume level, then applies it for the presenter's play page.
          if (dy > 0) {
            if (volumeLevel <= VolumeUtils.volumeToLevel(
                    VolumeUtils.getCurrentVolume()
                )
            ) {
              downY = cy
              VolumeUtils.setVolume(
                  VolumeUtils.levelToVolume(volumeLevel.toInt()),
                  mPlayerPresenter.getPlayPage()
              )
              mIControllerTouchCallBack?.onVolumeChange(volumeLevel)
            }
          } else {
            if (volumeLevel >= VolumeUtils.volumeToLevel(
                    VolumeUtils.getCurrentVolume()
                )
            ) {
              downY = cy
              VolumeUtils.setVolume(
                  VolumeUtils.levelToVolume(volumeLevel.toInt()),
                  mPlayerPresenter.getPlayPage()
              )
              mIControllerTouchCallBack?.onVolumeChange(volumeLevel)
            }
          }
        }
      }

      if (progressSwipe) {
        // Horizontal swipes that started in the rightmost twelfth are not handled.
        if (initialX > screenWidth / 12 * 11) {
          return false
        } else {
          // Step in per-mille of duration. For videos up to MAX_TIME, the full width covers the
          // whole video. For longer ones, 90% of the width covers MAX_TIME: for duration 600000,
          // swiping 972 of 1080 px gives 0.2*1000 = 200 per-mille, which is 120000.
          val p: Float = if (videoDuration > MAX_TIME) {
            MAX_TIME / videoDuration * (1000 * absDeltaX / (screenWidth * 0.9f))
          } else {
            (1000 * absDeltaX / screenWidth).toFloat()
          }
          progressValue = if (dx > 0) {
            if (b.isRtl(context)) {
              progressValue - p
            } else {
              progressValue + p
            }
          } else {
            if (!b.isRtl(context)) {
              progressValue - p
            } else {
              progressValue + p
            }
          }

          var progressPosition = (progressValue * videoDuration / 1000).toLong()
          // The forward distance from seekStartPosition is capped at MAX_TIME.
          if (progressPosition - seekStartPosition > MAX_TIME) {
            progressPosition = seekStartPosition + MAX_TIME.toLong()
          }
          // Reaching either end re-anchors downX and pins the position and progressValue at 0 or
          // at the full duration.
          if (progressPosition <= 0 || progressPosition >= videoDuration) {
            downX = cx
          }
          if (progressPosition <= 0) {
            progressPosition = 0
            progressValue = 0f
          }
          if (progressPosition >= videoDuration) {
            progressPosition = videoDuration.toLong()
            progressValue = 1000f
          }
          // Commits only when the new position lies on the side the finger moved. Both this test
          // and the sign choice above flip with b.isRtl(context).
          if (dx > 0) {
            if (if (b.isRtl(context)) progressPosition <= seekPosition else progressPosition >= seekPosition) {
              updateSeekProgress(cx, progressPosition)
            }
          } else {
            if (if (b.isRtl(context)) progressPosition >= seekPosition else progressPosition <= seekPosition) {
              updateSeekProgress(cx, progressPosition)
            }
          }
        }
      }

      // Any move while locked switches on panning for the following moves.
      if (gestureLocked) {
        zoomEnabled = true
      }
      // The swipe type is chosen once per gesture, when the move first exceeds minSwipeDistance
      // and no lock or other swipe is active.
      if (!gestureLocked && !brightnessSwipe && !volumeSwipe && !progressSwipe) {
        if ((absDeltaY >= minSwipeDistance || absDeltaX >= minSwipeDistance) && !screenLock) {
          // A mostly vertical move picks brightness or volume by which half of the width it
          // started in. The sides swap when b.isRtl(context) is true.
          if (absDeltaY >= absDeltaX) {
            if (initialY < screenHeight / 12 || initialY > (screenHeight / 12) * 11) {
              return false
            } else {
              if (!b.isRtl(context)) {
                if (downX <= screenWidth / 2) {
                  brightnessSwipe = true
                  lastAction = "action_bri"
                  lastChangeActionTime = System.currentTimeMillis()
                  brightnessLevel = getCurrBrightness()
                  brightnessPercent = (brightnessLevel * 1000 / ScreenUtils.getMaxBrightness()).toFloat()
                  mIControllerTouchCallBack?.onBrightnessChange(brightnessLevel, (brightnessPercent / 10).toInt())
                } else {
                  volumeSwipe = true
                  lastAction = "action_vol"
                  lastChangeActionTime = System.currentTimeMillis()
                  volumeLevel = VolumeUtils.volumeToLevel(
                      VolumeUtils.getCurrentVolume()
                  ).toFloat()
                  mIControllerTouchCallBack?.onVolumeChange(volumeLevel)
                }
              } else {
                if (downX > screenWidth / 2) {
                  brightnessSwipe = true
                  lastAction = "action_bri"
                  lastChangeActionTime = System.currentTimeMillis()
                  brightnessLevel = getCurrBrightness()
                  brightnessPercent = (brightnessLevel * 1000 / ScreenUtils.getMaxBrightness()).toFloat()
                  mIControllerTouchCallBack?.onBrightnessChange(
                      brightnessLevel,
                      (brightnessPercent / 10).toInt()
                  )
                } else {
                  volumeSwipe = true
                  lastAction = "action_vol"
                  lastChangeActionTime = System.currentTimeMillis()
                  volumeLevel = VolumeUtils.volumeToLevel(
                      VolumeUtils.getCurrentVolume()
                  ).toFloat()
                  mIControllerTouchCallBack?.onVolumeChange(volumeLevel)
                }
              }
            }
          } else {
            // A horizontal swipe seeks only when progress is known and videoType is neither 2 nor
            // 3.
            if (getVideoProgress() != -1 && videoType != 3 && videoType != 2) {
              if (initialX > screenWidth / 12 * 11) {
                return false
              } else {
                progressSwipe = true
                // Starts from the current per-mille progress and reports the current position once
                // before any step.
                progressValue = getVideoProgress().toFloat()
                videoDuration = getVideoDuration().toFloat()
                mIControllerTouchCallBack?.onProgressChange(
                    videoDuration.toInt(),
                    getVideoCurrentPos(),
                    getVideoCurrentPos() - seekStartPosition
                )
                seekPosition = getVideoCurrentPos()
              }
            }
          }
          // Called whenever the threshold is crossed, even if the horizontal branch chose no swipe
          // type.
          mIControllerTouchCallBack?.onSwipeStart()
          // Re-anchoring here keeps the threshold distance out of the first step.
          downX = cx
          downY = cy
        }
      }
      if (brightnessSwipe || volumeSwipe || progressSwipe) {
        mIControllerTouchCallBack?.onSwiping()
      }
    }

    // Release ends the gesture: it reports the seek end and long-press end, passes the flags to
    // onTouchUp, and clears them so the next gesture chooses its type afresh.
    if (event.action == MotionEvent.ACTION_UP) {
      if (progressSwipe) {
        mIControllerTouchCallBack?.onSeekEnd()
      }

      if (longPressed) {
        mIControllerTouchCallBack?.onLongPressEnd()
      }

      mIControllerTouchCallBack?.onTouchUp(progressSwipe, volumeSwipe, brightnessSwipe)

      brightnessSwipe = false
      volumeSwipe = false
      progressSwipe = false
      longPressed = false
    }

    // Returning true keeps this view receiving the rest of the gesture.
    return true
  }
}
