/*
 * Runs a multi-step new-user guide over the player as a singleton that holds the step list, the
 * recorded screen geometry and the active orientation listener. openGuide builds the ordered steps
 * from service capability checks and records the screen size. It then releases any shown step and,
 * if shouldShowGuide allows, resumes at the step whose id is stored under "sp_key_cur_guide_step",
 * sometimes preceded by a rotation prompt. showStep either hands an auto-hiding step its touch UI
 * through resetTouch or runs onEnter and advances at once. advanceStep moves forward only when the
 * given id equals the stored id, and completion is kept under "sp_key_finish_guide".
 */
package com.galrifen.pl.ui.guide

import android.view.OrientationEventListener
import android.view.Surface
import android.view.ViewGroup
import android.view.WindowManager
import com.didiglobal.booster.instrument.c
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.galrifen.bs.CommonEnv
import com.galrifen.md.database.entity.video.VideoInfo
import com.galrifen.pl.base.utils.AudioPreferences
import com.galrifen.pl.base.utils.PrefixChecks
import com.galrifen.pl.ui.guide.step.AudioPlayGuideStep
import com.galrifen.pl.ui.guide.step.BackToVideoGuideStep
import com.galrifen.pl.ui.guide.step.BaseGuideStep
import com.galrifen.pl.ui.guide.step.FastForwardGuideStep
import com.galrifen.pl.ui.guide.step.FinishGuideStep
import com.galrifen.pl.ui.guide.step.MoreGuideStep
import com.galrifen.pl.ui.guide.step.RotateGuideStep
import com.galrifen.pl.ui.guide.step.ScreenGuideNextStep
import com.galrifen.pl.ui.guide.step.SpeedGuideStep
import com.galrifen.pl.ui.guide.step.TipGuideStep
import com.galrifen.pl.ui.mvp.PlayerPresenter
import com.galrifen.pl.ui.publish.PublishCapabilities
import com.galrifen.pl.ui.publish.PublishPanel
import com.galrifen.pl.ui.utils.isYouTube
import io.github.prototypez.appjoint.AppJoint

object GuideManager {
    /**
     * Holds the listener installed by the current step; showStep and dismissAll disable it and
     * drop the reference.
     */
    @JvmField
    var orientationListener: OrientationEventListener? = null
    /**
     * Set when a step with id 0 is shown; FastForwardGuideStep subtracts it from the current time
     * to report elapsed seconds.
     */
    @JvmField
    var lastGuideTime: Long? = null
    /**
     * When true, shouldShowGuide only checks the stored step's position, and showStep ignores the
     * finished flag.
     */
    @JvmField
    var guideActive: Boolean = false
    /**
     * Zero means unknown; openGuide overwrites width, height and rotation only when both sizes are
     * positive, and isPortraitVideo then prefers them to the video's own metadata.
     */
    @JvmField
    var screenWidth = 0
    @JvmField
    var screenHeight = 0
    @JvmField
    var rotationDegrees = 0
    /**
     * Ordered guide steps; advanceStep picks the next step by list position, not by id.
     */
    @JvmField
    var steps: List<BaseGuideStep> = mutableListOf()

    fun getCurrentStepId(): Int {
        return b.getInt("sp_key_cur_guide_step")
    }

    /**
     * True unless playFrom passes isPrefixTwo and fails isPrefixThree; shouldShowGuide repeats the
     * same test inline.
     */
    fun isPlayerNotReady(sessionTag: String): Boolean {
        val mPresenter = PlayerPresenter.getPresenter(sessionTag)
        return !PrefixChecks.isPrefixTwo(mPresenter.playFrom) || PrefixChecks.isPrefixThree(mPresenter.playFrom)
    }

    @JvmStatic
    fun shouldShowGuide(sessionTag: String): Boolean {
        if (guideActive) {
            val currentStepId = getCurrentStepId()
            val index = steps.indexOfLast { it.getStepIndex() == currentStepId }
            return index <= 1
        }
        val hook = AppJoint.service(PublishCapabilities::class.java)
        if (hook.isVisibleToUser()) {
            val mPresenter = PlayerPresenter.getPresenter(sessionTag)
            if (!(PrefixChecks.isPrefixTwo(mPresenter.playFrom) && !PrefixChecks.isPrefixThree(mPresenter.playFrom)) && !b.getBoolean("sp_key_finish_guide", false)) {
                return steps.any {
                    it.autoHide && it.getStepIndex() >= getCurrentStepId()
                }
            }
            return false
        }
        b.putBoolean("sp_key_finish_guide", true)
        return false
    }

    /**
     * Returns the last matching position, or -1 when no step has that id, which callers treat as
     * nothing to show.
     */
    fun indexOfStep(stepId: Int): Int {
        return steps.indexOfLast { it.getStepIndex() == stepId }
    }

    @JvmStatic
    fun advanceStep(sessionTag: String, contentView: ViewGroup, stepId: Int) {
        if (shouldShowGuide(sessionTag).not()) return
        val currentStepId = getCurrentStepId()
        if (currentStepId != stepId) return
        val currentIndex = indexOfStep(currentStepId)
        if (currentIndex < 0) return
        if (currentIndex < steps.size - 1) {
            val currentStep = steps[currentIndex]
            currentStep.release(contentView)
            val nextIndex = currentIndex + 1
            steps[nextIndex].apply {
                // Stored before showStep, because a non-auto-hiding step calls advanceStep again
                // from showStep and must pass the id check.
                AudioPreferences.putInt2("sp_key_cur_guide_step", getStepIndex())
                showStep(contentView, this)
            }
        }
    }

    @JvmStatic
    fun finishGuide() {
        b.putBoolean("sp_key_finish_guide", true)
    }

    @JvmStatic
    fun dismissAll(contentView: ViewGroup) {
        steps.forEach {
            it.release(contentView)
        }
        orientationListener?.disable()
        orientationListener = null
    }

    @JvmStatic
    fun openGuide(
        sessionTag: String,
        contentView: ViewGroup,
        screenWidth: Int,
        screenHeight: Int,
        rotationDegrees: Int
    ) {
        val mPresenter = PlayerPresenter.getPresenter(sessionTag)
        val videoPresenter = PlayerPresenter.getPresenter(sessionTag)
        val hook = AppJoint.service(PublishCapabilities::class.java)
        // Replaces any list from an earlier call; optional steps are added only when their service
        // checks pass, so a given id can sit at different positions.
        steps = mutableListOf<BaseGuideStep>().apply {
            clear()
            add(ScreenGuideNextStep(sessionTag, hook.isLocalSource()))
            add(FastForwardGuideStep(sessionTag, hook.isAvailable()))
            val downloadHook = AppJoint.service(PublishPanel::class.java)
            if (downloadHook.isPaused()) {
                add(TipGuideStep(sessionTag, hook.isExpired()))
            }
            if (videoPresenter.audioSupported && !videoPresenter.isYoutubeVideo && videoPresenter.isFirstPlay) {
                add(AudioPlayGuideStep(sessionTag, hook.isExpired()))
                add(BackToVideoGuideStep(sessionTag, hook.isExpired()))
            }

            add(SpeedGuideStep(sessionTag, hook.isExpired()))
            add(MoreGuideStep(sessionTag, hook.isExpired()))
            if (downloadHook.isDismissed()) {
                add(FinishGuideStep(sessionTag, hook.isExpired()))
            }
        }

        // Non-positive sizes keep the geometry recorded earlier.
        if (screenWidth > 0 && screenHeight > 0) {
            this.screenWidth = screenWidth
            this.screenHeight = screenHeight
            this.rotationDegrees = rotationDegrees
        }

        // Passes no view, so every step's release must cope with a null container.
        hideSteps(null)

        if (shouldShowGuide(sessionTag).not()) return

        var cur = getCurrentStepId()
        // Steps 4 and 6 are not resumed; continue with the following one.
        if (cur == 4 || cur == 6) {
            cur += 1
            AudioPreferences.putInt2("sp_key_cur_guide_step", cur)
        }
        // Reads the stored id again after the adjustment above; an id not in the list shows
        // nothing.
        val curStep = indexOfStep(getCurrentStepId())
        val elementStep = if (curStep < 0) null else steps[curStep]

        if (elementStep != null) {
            val isPortraitVideo = isPortraitVideo(sessionTag)
            val hook = AppJoint.service(PublishCapabilities::class.java)

            // For the first steps, ask to rotate a portrait screen before showing a landscape video's guide
            if (indexOfStep(elementStep.getStepIndex()) < 2 && isPortrait() && !isPortraitVideo && hook.canShare()) {
                val record = RotateGuideStep(mPresenter.presenterKey)
                record.onRotateCallback = {
                    showStep(contentView, elementStep)
                }
                showStep(contentView, record)
            } else {
                showStep(contentView, elementStep)
            }
        }
    }

    fun hideSteps(contentView: ViewGroup?) {
        steps.forEach {
            it.release(contentView)
        }
    }

    fun findStepById(stepId: Int): BaseGuideStep? {
        return steps.find { it.getStepIndex() == stepId }
    }

    /**
     * Reads the default display's rotation: 0 and 180 count as portrait, 90 and 270 as landscape.
     */
    fun isPortrait(): Boolean {
        val wm = CommonEnv.getContext().getSystemService("window") as WindowManager
        val orientation = wm.defaultDisplay.rotation
        return orientation == Surface.ROTATION_0 || orientation == Surface.ROTATION_180
    }

    /**
     * Returns false with no video info or for YouTube. Recorded screen geometry replaces the
     * video's size and rotation when set. At rotation 0 or 180 the sides are compared (720x1280
     * gives true, 1920x1080 gives false). Rotation 90 or 270 gives true without checking the
     * sides, and any other value gives false.
     */
    fun isPortraitVideo(sessionTag: String): Boolean {
        val mPresenter = PlayerPresenter.getPresenter(sessionTag)
        val videoInfo: VideoInfo = mPresenter.videoInfo?.videoInfo ?: return false
        if (videoInfo.isYouTube()) {
            return false
        }

        var width = videoInfo.width
        var height = videoInfo.height
        var rotation = videoInfo.rotationDegrees
        if (screenWidth > 0 && screenHeight > 0) {
            rotation = rotationDegrees
            width = screenWidth
            height = screenHeight
        }

        return when (rotation) {
            0, 180 -> width < height
            90, 270 -> true
            else -> false
        }
    }

    /**
     * Stores id 0 and shows position 0, whatever id that step actually has.
     */
    fun showFirstStep(contentView: ViewGroup) {
        if (steps.isEmpty()) {
            return
        }

        AudioPreferences.putInt2("sp_key_cur_guide_step", 0)
        showStep(contentView, steps[0])
    }

    /**
     * The previous orientation listener is torn down before the finished check, so even a refused
     * step stops the old sensor.
     */
    fun showStep(contentView: ViewGroup, step: BaseGuideStep) {
        if (step.getStepIndex() == 0) {
            lastGuideTime = System.currentTimeMillis()
        }
        try {
            orientationListener?.disable()
        } catch (e: java.lang.Exception) {
            c.logError("GuideStepNavigation", "sensors disable fail", e)
        }
        orientationListener = null
        // Once the guide is finished, steps are shown only while guideActive is set.
        if (b.getBoolean("sp_key_finish_guide", false)) {
            if (guideActive) {
                // pass guide when guide open
            } else {
                return
            }
        }
        // Auto-hiding steps build their own touch UI and advance later from it; others run onEnter
        // and move on to the next position immediately.
        if (step.autoHide) {
            step.resetTouch(contentView)
        } else {
            step.onEnter(contentView)
            advanceStep(step.sessionTag, contentView, step.getStepIndex())
        }
    }
}
