/*
 * Shows subtitles for a player identified by a tag, using one shared SubtitleController and a weak
 * reference to the last text view written. show and display both build and style the controller,
 * wire drag handling into a SubTitleView layout, and report drag starts and ends. Styling comes
 * from one of two sources, chosen by isCustomizationEnabled: values from c.U under fixed keys, or
 * fields of the current video's history record, with the defaults 20, -1, 0, 1 and 2 filling gaps.
 * getSubtitlePath works out which subtitle file to load: first a remembered path, then an external
 * path, then a sibling file next to the video or in the publish panel's directory.
 * resetDisplayState and release act only on a controller that show or display has already set.
 */
package com.galrifen.pl.ui.subtitle

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.veltetor.videoplaymd.R
import com.google.android.material.internal.c
import com.galrifen.bpl.subtitle.ParsedSubtitle
import com.galrifen.bpl.subtitle.Subtitle
import com.galrifen.bs.AppGlobals
import com.galrifen.base.utils.FileUtils
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.md.database.entity.video.VideoHistoryInfo
import com.galrifen.pl.ui.model.SubtitleCustomization
import com.galrifen.pl.ui.mvp.PlayerPresenter
import com.galrifen.pl.ui.publish.PublishPanel
import com.galrifen.pl.ui.ui.widget.SubTitleView
import com.galrifen.pl.ui.utils.SubtitleExtensions
import com.galrifen.pl.ui.utils.getOriginalPath
import com.galrifen.bpl.subtitle.StyledCue
import java.io.File
import java.lang.ref.WeakReference

/**
 * All state here is process-wide, so every player tag shares the same controller and text
 * reference, and a show or display call for one tag replaces the controller set for another.
 */
object SubtitleManager {

    /**
     * Held weakly so this reference does not keep the text view alive; ClearSubtitleTask reads it
     * when its timer fires.
     */
    @JvmField
    var subtitleTextRef: WeakReference<TextView>? = null
    /**
     * The single active controller, replaced by show and by display when it rebuilds the layout,
     * and set to null by release.
     */
    @JvmField
    var currentController: SubtitleController? = null

    // Clears and hides the last shown subtitle text
    object ClearSubtitleTask : Runnable {
        /**
         * Runs 8 seconds after the last display call, because display removes and reposts it each
         * time; it then drops the reference, so a later run does nothing until display sets it
         * again.
         */
        override fun run() {
            subtitleTextRef?.get()?.text = ""
            subtitleTextRef?.get()?.visibility = View.INVISIBLE
            subtitleTextRef?.clear()
            subtitleTextRef = null
        }
    }

    /**
     * Replaces the controller with one built for the given track, then enables every style's
     * language. Track threads start only if the controller reports a playback state. The old
     * controller is reset first so its work stops before the new one takes over, and a non-null
     * subtitle must be a ParsedSubtitle or the cast throws.
     */
    @JvmStatic
    fun show(
        tag: String, subtitle: Subtitle?, context: Context,
        callBack: SubtitleProvider,
        subtitleLayout: LinearLayout,
        startPosition: Long
    ) {
        val presenter = PlayerPresenter.getPresenter(tag)
        currentController?.reset()
        currentController = SubtitleController(context, callBack, subtitleLayout, startPosition)
        currentController?.stopTracks()
        subtitle?.let { currentController?.subtitleTrack = it as ParsedSubtitle }
        // With a null subtitle no track is set, so this block is skipped and no threads start;
        // otherwise each style is marked default and its language is enabled in langEnabled.
        currentController?.subtitleTrack?.styles?.run {
            for (i in 0 until this.size) {
                val style = this[i]
                style.isDefault = true
                currentController?.langEnabled?.set(style.language, true)
            }
            if (currentController?.isInPlaybackState() == true) {
                currentController?.buildTracks()
                currentController?.startTracks()
            }
        }

        (subtitleLayout as? SubTitleView)?.layoutChangeLongPressHandle = object : SubTitleView.LayoutChangeListener{
            override fun onLongPress() {
                PublishHostLocator.getHostBuilder("subtitle_action")
                    .put("act", "sttl_move").put("stage", "start").report()
                currentController?.setAlignTop(true)
                presenter.playerWrapper?.iControllerView?.subTitleDragging()
            }

            override fun onDragEnd(gravity:Int, percent: Float){
                // The drag flag is written before the branch, whichever place the new position is
                // stored.
                c.putBoolean("sub_title_has_change_y", true)
                // With customization enabled, the dropped position and alignment are written under
                // the global keys; otherwise they go to the presenter for this video.
                if(isCustomizationEnabled()) {
                    c.putFloat("sub_title_margin_bottom", percent)
                    c.putInt("key_subtitle_text_alignment", alignmentIndex(gravity))
                } else {
                    presenter.setSubtitleAlignment(
                        alignmentIndex(gravity),  percent)
                }
                // Styling is applied again so the stored position takes effect, then the top
                // alignment set on long press is cleared.
                currentController?.let {
                    applyCustomizationTo(it, presenter)
                    it.setAlignTop(false)
                }
                PublishHostLocator.getHostBuilder("subtitle_action")
                    .put("act", "sttl_move").put("stage", "done")
                    .put("alignment", alignmentName(gravity))
                    .put("position", verticalPosition(subtitleLayout).toString())
                    .report()
            }
        }


        // The controller was assigned a few lines above and nothing in between resets it, so the
        // non-null assertion holds here.
        applyCustomizationTo(currentController!!, presenter)

        // When video info exists, the startPosition argument is overwritten with the history's
        // saved subtitle offset, falling back to 0.
        val playerEntity = presenter.videoInfo
        playerEntity?.run {
            currentController?.startPosition =
                this.videoInfo.historyInfo?.subbtitleOffset ?: 0L
        }
    }

    @JvmStatic
    fun resetDisplayState() {
        // Does nothing without a controller; otherwise it cancels queued messages and sets the
        // state field of every track thread to 1.
        if (currentController != null) {
            currentController!!.cancelPendingMessages()
            if (!currentController!!.trackThreads
                    .isNullOrEmpty()
            ) {
                val iterator: MutableIterator<String> =
                    currentController!!.trackThreads
                        .keys
                        .iterator()
                while (iterator.hasNext()) {
                    currentController!!.trackThreads
                        .get(iterator.next())?.state =
                        1
                }
            }
        }
    }

    /**
     * Renders cues only when the video has a numeric selected subtitle id other than -1 and cues
     * is not null; otherwise nothing changes, visibility included.
     */
    @JvmStatic
    fun display(
        tag: String, cues: List<StyledCue>?,
        subtitleLayout: LinearLayout, noDrag: Boolean
    ) {
        if (hasSelectedSubtitle(tag) && cues != null) {
            if (!subtitleLayout.isShown) {
                subtitleLayout.visibility = View.VISIBLE
            }
            var textView =
                subtitleLayout.findViewById<TextView>(R.id.yd)

            // When the layout does not yet contain the text view, its children are replaced by a
            // freshly inflated layout. A new controller is then built with no provider and start
            // position 0, and styled from the current settings.
            if (textView == null) {
                val presenter = PlayerPresenter.getPresenter(tag)
                currentController?.reset()
                subtitleLayout.removeAllViews()
                val customView = LayoutInflater.from(
                    subtitleLayout
                        .context
                ).inflate(R.layout.pv, subtitleLayout, false)
                subtitleLayout.addView(customView)
                textView = customView.findViewById(R.id.yd)
                currentController = SubtitleController(
                    AppGlobals.context,
                    null,
                    subtitleLayout,
                    0L
                )
                applyCustomizationTo(
                    currentController!!,
                    presenter
                )
                // Drag handling is attached only when noDrag is false, and the listener behaves
                // like the one installed by show.
                if (!noDrag && subtitleLayout is SubTitleView) {
                    subtitleLayout.layoutChangeLongPressHandle = object : SubTitleView.LayoutChangeListener{
                        override fun onLongPress() {
                            PublishHostLocator.getHostBuilder("subtitle_action")
                                .put("act", "sttl_move").put("stage", "start").report()
                            currentController?.setAlignTop(true)
                            presenter.playerWrapper?.iControllerView?.subTitleDragging()
                        }

                        override fun onDragEnd(gravity:Int, percent: Float){
                            c.putBoolean("sub_title_has_change_y", true)
                            if(isCustomizationEnabled()) {
                                c.putFloat("sub_title_margin_bottom", percent)
                                c.putInt("key_subtitle_text_alignment", alignmentIndex(gravity))
                            } else {
                                presenter.setSubtitleAlignment(
                                    alignmentIndex(gravity),  percent)
                            }
                            currentController?.let {
                                applyCustomizationTo(it, presenter)
                                it.setAlignTop(false)
                            }
                            PublishHostLocator.getHostBuilder("subtitle_action")
                                .put("act", "sttl_move").put("stage", "done")
                                .put("alignment", alignmentName(gravity))
                                .put("position", verticalPosition(subtitleLayout).toString())
                                .report()
                        }
                    }
                }
            }
            // Non-empty cue texts are joined with newlines, and empty or null texts are skipped
            // without adding a separator; for example, cues "A", "" and "B" give "A\nB".
            val stringBuilder = StringBuilder()
            var noEmpty = false
            for (cue in cues) {
                if (!cue.text.isNullOrEmpty()) {
                    if (noEmpty) {
                        stringBuilder.append("\n").append(
                            cue.text
                        )
                    } else {
                        stringBuilder.append(
                            cue.text
                        )
                    }
                    noEmpty = true
                }
            }
            // Removing the pending clear before posting it again restarts the 8000 ms timer on
            // each call, so text clears only after 8 seconds without a new display.
            textView!!.removeCallbacks(ClearSubtitleTask)
            subtitleTextRef = WeakReference(textView)
            textView.postDelayed(ClearSubtitleTask, 8000L)
            textView.text = stringBuilder.toString()
            // Text that is only whitespace, such as " \n ", is still set but the view is hidden.
            if (stringBuilder.trim().isEmpty()) {
                textView.visibility = View.INVISIBLE
            } else {
                textView.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Returns null when there is no video info, the file path is empty, or the player already
     * reports track items. An external or sibling path that is found is stored in the history
     * record, so the next call returns it early.
     */
    @JvmStatic
    fun getSubtitlePath(tag: String): String? {
        val presenter = PlayerPresenter.getPresenter(tag)
        val playerEntity = presenter.videoInfo
        if (playerEntity != null) {
            val trackInfo = presenter.getTrackInfo()
            val filePath = playerEntity.getFilePath()
            if(TextUtils.isEmpty(filePath))
                return null

            val history = playerEntity.videoInfo.historyInfo
            // A remembered path is returned only while the file still exists; a stale one is
            // cleared so the search goes on.
            if(!TextUtils.isEmpty(history?.subbtitlePath)) {
                if(FileUtils.isFileExists(history?.subbtitlePath)) {
                    return history?.subbtitlePath
                } else {
                    playerEntity.videoInfo.historyInfo?.subbtitlePath = null
                }
            }

            // Reported track items end the search before any external file is checked.
            if(null != trackInfo?.items && trackInfo.items.isNotEmpty())
                return null

            val externalPath:String? = playerEntity.videoInfo.getExtMapInfo()["key_ext_subtitle_path"] as String?
            if(externalPath?.isNullOrEmpty() == false && FileUtils.isFileExists(externalPath)){
                playerEntity.videoInfo.historyInfo?.subbtitlePath  = externalPath
                return externalPath
            }

            val currentPresenter = PlayerPresenter.getPresenter(tag)
            val currentEntity = currentPresenter.videoInfo!!
            val publishPanel: PublishPanel =
                com.didiglobal.booster.instrument.c.r0(PublishPanel::class.java)
            val currentUrl = publishPanel.getCurrentUrl()
            var path:String
            // Without a publish panel URL the base is the original path when set, else the file
            // path. With a URL, the video's file name is placed in that directory, which is
            // created if missing.
            if(currentUrl.isNullOrEmpty()) {
                val dataSource = currentPresenter.videoInfo
                path = if (!currentEntity.videoInfo.getOriginalPath().isNullOrEmpty())
                    currentEntity.videoInfo.getOriginalPath()!!
                else
                    currentEntity.getFilePath()
            } else {
                val dirPath = publishPanel.getCurrentUrl()!!
                val dirFile = File(dirPath)
                if (!dirFile.exists()) {
                    dirFile.mkdirs()
                }
                path = "${dirPath}${File.separator}${FileUtils.getFileName(currentEntity.getFilePath())}"
            }

            var subtitlePath: String? = null
            val prefixName = FileUtils.getFilePathWithoutExtension(path)
            // Extensions are tried in SubtitleExtensions order, and the first existing file wins.
            // Each extension first tries the full base name, then the name cut at the first '.'
            // in the file name. For example, "/v/Movie.en" with "srt" tries "/v/Movie.en.srt"
            // and then "/v/Movie.srt".
            for (extension in SubtitleExtensions.subtitleExtensions) {
                val subtitle = File(prefixName + "." + extension)
                if (subtitle.isFile) {
                    subtitlePath = subtitle.absolutePath
                    break
                }
                // Searches for the first '.' after the last separator, so dots in directory names
                // are ignored; with no dot, the short name equals the full name and the same file
                // is tried twice.
                val index = prefixName.indexOf(".", prefixName.lastIndexOf(File.separatorChar) + 1)
                val shortName = if (index != -1) prefixName.substring(0, index) else prefixName
                val shortSubtitle = File(shortName + "." + extension)
                if (shortSubtitle.isFile) {
                    subtitlePath = shortSubtitle.absolutePath
                    break
                }
            }
            // A path found by the loop is stored in the history record before it is returned.
            if(!TextUtils.isEmpty(subtitlePath) && FileUtils.isFileExists(subtitlePath)) {
                playerEntity.videoInfo.historyInfo?.subbtitlePath = subtitlePath
                return subtitlePath
            }
            return subtitlePath
        }
        return null
    }

    /**
     * With customization enabled, the five values are written through c.Y0 under the same keys
     * that applyCustomizationTo reads with c.U. The controller, if any, is updated in both cases.
     */
    @JvmStatic
    fun applyCustomization(customization: SubtitleCustomization, subtitleLayout: ViewGroup) {
        if (isCustomizationEnabled()) {
            val size = customization.textSize
            val alignment = customization.alignment
            val color = customization.color
            val value = customization.backgroundColor
            val position = customization.position
            c.Y0("key_subtitle_text_size", size)
            c.Y0("key_subtitle_text_color", color)
            c.Y0("key_subtitle_text_background_color", value)
            c.Y0("key_subtitle_text_alignment", alignment)
            c.Y0("key_subtitle_text_position", position)
        }
        currentController?.setCustomization(customization)
    }

    /**
     * Throws if the presenter has no video info, because of the non-null assertion.
     */
    @JvmStatic
    fun getHistoryInfo(tag:String):VideoHistoryInfo? {
        val presenter = PlayerPresenter.getPresenter(tag)
        val playerEntity = presenter.videoInfo!!
        return playerEntity.videoInfo.historyInfo
    }

    /**
     * The per-video factor is used only when customization is disabled and the history has one;
     * otherwise the value under sub_title_margin_bottom is returned, the key that onDragEnd
     * writes.
     */
    @JvmStatic
    fun getBottomMargin(tag:String):Float{
        if(!isCustomizationEnabled()) {
            val presenter = PlayerPresenter.getPresenter(tag)
            presenter.videoInfo!!.videoInfo.historyInfo?.subtitleBottomFactor?.let {
                return it
            }
        }
        return c.getFloat("sub_title_margin_bottom")
    }

    /**
     * Starts from the defaults size 20, color -1, background 0, alignment 1 and position 2, then
     * overrides them from c.U keys or from the history record.
     */
    fun loadCustomization(tag:String): SubtitleCustomization {
        val presenter = PlayerPresenter.getPresenter(tag)
        val customization = SubtitleCustomization(20, -1, 0, 1, 2)
        if(isCustomizationEnabled()) {
            customization.textSize = c.U("key_subtitle_text_size", customization.textSize)
            customization.color = c.U("key_subtitle_text_color", customization.color)
            customization.backgroundColor = c.U("key_subtitle_text_background_color", customization.backgroundColor)
            customization.alignment = c.U("key_subtitle_text_alignment", customization.alignment)
            customization.position = c.U("key_subtitle_text_position", customization.position)
        } else {
            presenter.videoInfo!!.apply {
                // A stored size of 0 keeps the default; a null size also passes this check, and
                // the elvis then gives 20.
                if (videoInfo.historyInfo?.subbtitleTextSize != 0) {
                    customization.textSize = videoInfo.historyInfo?.subbtitleTextSize ?: 20
                }
                // A stored color of 0 is ignored and the default -1 is kept, while a background of
                // 0 is taken as stored.
                if (videoInfo.historyInfo?.subttitleColor != null && videoInfo.historyInfo?.subttitleColor != 0) {
                    customization.color = videoInfo.historyInfo?.subttitleColor!!
                }
                if (videoInfo.historyInfo?.subtitleBackgroundColor != null) {
                    customization.backgroundColor =
                        videoInfo.historyInfo?.subtitleBackgroundColor!!
                }
                if (videoInfo.historyInfo?.subtitleTextAlign != null) {
                    customization.alignment = videoInfo.historyInfo?.subtitleTextAlign!!
                }
                if (videoInfo.historyInfo?.subtitleTextPosition != null) {
                    customization.position = videoInfo.historyInfo?.subtitleTextPosition!!
                }
                return customization
            }
        }
        return customization
    }

    @JvmStatic
    fun isCustomizationEnabled():Boolean{
        return c.getBoolean("key_is_subtitle_customization_all", true)
    }

    /**
     * Only a numeric id counts: "3" gives true and "-1" gives false. A null or non-numeric value,
     * such as a file path, throws in the assertion or in toInt and is caught as false.
     */
    @JvmStatic
    fun hasSelectedSubtitle(tag:String): Boolean {
        val presenter = PlayerPresenter.getPresenter(tag)
        val playerEntity = presenter.videoInfo
        playerEntity?.apply {
            val subtitlePath = videoInfo.historyInfo?.selectSubtitleIdOrPath
            return try {
                subtitlePath!!.toInt()
                videoInfo.historyInfo?.selectSubtitleIdOrPath != "-1"
            } catch (e: Exception) {
                false
            }
        }
        return false
    }

    /**
     * In the disabled branch, unlike loadCustomization, a color of 0 is accepted and a text size
     * is taken only when positive. The controller is left untouched when the history record is
     * null.
     */
    fun applyCustomizationTo(controller: SubtitleController, presenter: PlayerPresenter){
        if(isCustomizationEnabled()) {
            val size = com.google.android.material.internal.c.U("key_subtitle_text_size", 20)
            val color = com.google.android.material.internal.c.U("key_subtitle_text_color", -1)
            val backgroundColor = c.U("key_subtitle_text_background_color", 0)
            val alignment = c.U("key_subtitle_text_alignment", 1)
            val position = c.U("key_subtitle_text_position", 2)
            controller.setCustomization(
                SubtitleCustomization(size, color, backgroundColor, alignment, position)
            )
        } else {
            val customization = SubtitleCustomization(20, -1,0, 1, 2)
            presenter.videoInfo!!.apply {
                if (videoInfo.historyInfo != null) {
                    // Elvis binds tighter than the comparison, so a null size compares as 0 and is
                    // skipped.
                    if (videoInfo.historyInfo?.subbtitleTextSize != null && videoInfo.historyInfo?.subbtitleTextSize ?: 0 > 0) {
                        customization.textSize = videoInfo.historyInfo?.subbtitleTextSize ?: 20
                    }
                    if (videoInfo.historyInfo?.subttitleColor != null) {
                        customization.color = videoInfo.historyInfo?.subttitleColor!!
                    }
                    if (videoInfo.historyInfo?.subtitleBackgroundColor != null) {
                        customization.backgroundColor = videoInfo.historyInfo?.subtitleBackgroundColor!!
                    }
                    if (videoInfo.historyInfo?.subtitleTextAlign != null) {
                        customization.alignment = videoInfo.historyInfo?.subtitleTextAlign!!
                    }
                    if (videoInfo.historyInfo?.subtitleTextPosition != null) {
                        customization.position = videoInfo.historyInfo?.subtitleTextPosition!!
                    }
                    controller.setCustomization(
                        customization
                    )
                }
            }
        }
    }

    /**
     * Returns the layout's top as a fraction of the parent's height; for example, y 540 in a 1080
     * pixel parent gives 0.5. The parent must be a ViewGroup, and a height of 0 gives Infinity or
     * NaN.
     */
    fun verticalPosition(subtitleLayout:LinearLayout):Float {
        val height = (subtitleLayout.parent as ViewGroup).height
        val top = subtitleLayout.y
        return top / height
    }

    /**
     * Gravity 3, 1 and 5 are the values of Gravity.LEFT, CENTER_HORIZONTAL and RIGHT, and map to
     * indexes 0, 1 and 2. Any other value, including combined gravity flags, falls back to 1.
     */
    fun alignmentIndex(gravity:Int):Int {
        return when (gravity) {
            1 -> 1
            5 -> 2
            3 -> 0
            else -> 1
        }
    }

    /**
     * Uses the same gravity cases as alignmentIndex, so the reported name matches the stored
     * index.
     */
    fun alignmentName(gravity:Int):String {
        return when (gravity) {
            1 -> "center"
            5 -> "right"
            3 -> "left"
            else -> "center"
        }
    }

    /**
     * Resets and drops the shared controller; subtitleTextRef and any pending ClearSubtitleTask
     * are left as they are.
     */
    @JvmStatic
    fun release(){
        currentController?.reset()
        currentController = null
    }

}
