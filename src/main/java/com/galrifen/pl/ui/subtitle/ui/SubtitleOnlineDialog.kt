/*
 * Lets the user search online subtitles for the current video by keyword and language, and pauses
 * playback while the dialog is open. The presenter is chosen by the cast flag. The search box
 * starts with the formatted video title. The language comes from the saved preference, or else the
 * device locale, matched against the list the searcher loads. A search shows a loading dialog and
 * queries SubtitleSearcher; its callback keeps results close to the video's duration in a
 * supported format, then opens a selection dialog or an error path that resumes playback. Picking
 * a language hides this dialog behind a language dialog and shows it again when that dialog
 * closes.
 */
package com.galrifen.pl.ui.subtitle.ui

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText

import com.veltetor.videoplaymd.R
import com.didiglobal.booster.instrument.c
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.galrifen.base.utils.StringUtils
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.feature.skin.ext.widget.SkinColorPrimaryImageView
import com.galrifen.pl.base.dialog.BaseDialog
import com.galrifen.pl.base.utils.AudioPreferences
import com.galrifen.pl.ui.mvp.CastPlayerPresenter
import com.galrifen.pl.ui.mvp.PlayerPresenter
import com.galrifen.pl.ui.utils.SubtitleExtensions
import com.galrifen.subt.language.SubLanguage
import com.galrifen.subt.model.OSubtitle
import com.galrifen.subt.publish.SubtitleSearcher

/**
 * isCastPlay picks the presenter, window animation, background and dimming; tag is passed to
 * PlayerPresenter.getPresenter and to the follow-up dialogs; from is attached to most analytics
 * events.
 */
class SubtitleOnlineDialog(
    context: Context,
    private val isCastPlay: Boolean,
    var tag: String,
    private val from: String
) : BaseDialog(context, R.style.tk), View.OnClickListener {

    /**
     * Resolved on first access, which happens in initView. Local playback looks up the presenter
     * registered under tag; cast playback uses the cast singleton.
     */
    val mPresenter by lazy {
        if (!isCastPlay) {
            PlayerPresenter.getPresenter(tag)
        } else {
            CastPlayerPresenter.getInstance()
        }
    }

    /**
     * Stays null until the language list loads or the user picks a language; while null,
     * searchSubtitle returns without doing anything.
     */
    var curSubLanguage: SubLanguage? = null


    /**
     * Width and height read the same dimension, so the dialog is square.
     */
    override fun getWidth(): Int = context.resources.getDimensionPixelOffset(R.dimen.rp)
    override fun getHeight(): Int = context.resources.getDimensionPixelOffset(R.dimen.rp)
    override fun getWindowAnimStyleId() = if (isCastPlay) R.style.ft else super.getWindowAnimStyleId()

    /**
     * The cast variant uses a more opaque version of the same dark grey.
     */
    override fun getBackgroundColor() =
        if (isCastPlay) Color.parseColor("#F8292929") else Color.parseColor("#CC292929")

    override fun getLayoutId() = R.layout.jy

    override fun onCreate(savedInstanceState: Bundle?) {
        // Only in cast mode is the window behind the dialog dimmed, to 60%, before the base dialog
        // is created.
        if (isCastPlay) {
            window?.attributes?.also { params ->
                params.dimAmount = 0.6f
                window?.attributes = params
                window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            }
        }
        super.onCreate(savedInstanceState)
    }

    override fun initEvent() {
        super.initEvent()
        findViewById<TextView>(R.id.aap).setOnClickListener(this)
        findViewById<TextView>(R.id.a8g).setOnClickListener(this)
        findViewById<ImageView>(R.id.p0).setOnClickListener(this)
        findViewById<ImageView>(R.id.oz).setOnClickListener(this)
        findViewById<TextView>(R.id.a__).setOnClickListener(this)
        findViewById<TextView>(R.id.a_b).setOnClickListener(this)
        findViewById<SkinColorPrimaryImageView>(R.id.qf).setOnClickListener(this)
    }

    override fun initView(savedInstanceState: Bundle?) {
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        // Playback is paused here; the cancel button, the empty-result path and the failure path
        // start it again.
        if (mPresenter.isPlaying()) {
            mPresenter.pause()
        }
        PublishHostLocator.getHostBuilder("subtitle_action")
            .put("act", "online_subtitle")
            .put("from", from)
            .report()

        setCanceledOnTouchOutside(false)
        findViewById<TextView>(R.id.aa3).paint.flags = Paint.UNDERLINE_TEXT_FLAG
        // The saved ISO 639 code is used first; with no saved value it falls back to the language
        // of the current locale.
        var ioLanguage = AudioPreferences.instance.getString("subtitle_language", null)
        if (ioLanguage == null) {
            val locale = context.resources.configuration.locale
            ioLanguage = locale.language
        }
        findViewById<SkinColorPrimaryImageView>(R.id.qf).isSelected = true
        // Every entry whose iso639 matches is applied in turn, so the last match wins. If nothing
        // matches and no language is set yet, the first entry is used. An empty list leaves
        // curSubLanguage null, which blocks searching.
        SubtitleSearcher.loadSupportLanguages(context) {
            if (it.isNotEmpty()) {
                for (language in it) {
                    if (language.iso639 == ioLanguage) {
                        updateSubLanguage(language)
                    }
                }
                if (curSubLanguage == null) {
                    updateSubLanguage(it[0])
                }
            }
        }
        val editText = findViewById<AppCompatEditText>(R.id.jl)
        // The title is filled in only when the box is empty, so existing text is not overwritten.
        if (editText.text.toString().isEmpty()) {
            findViewById<AppCompatEditText>(R.id.jl).setText(
                StringUtils.formatTitle(mPresenter.videoInfo?.videoInfo?.title)
            )
        }
        // Puts the cursor after the text and focuses the box. The adjust-resize input mode keeps
        // the dialog visible above the keyboard.
        findViewById<AppCompatEditText>(R.id.jl).setSelection(findViewById<AppCompatEditText>(R.id.jl).text?.length ?: 0)
        findViewById<AppCompatEditText>(R.id.jl).requestFocus()
        // Sets the clear button's starting visibility; the watcher below keeps it in step with
        // later edits.
        updateClose()
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                updateClose()
            }
        })

        // This listener replaces the one set in initEvent for the same view; both only clear the
        // text.
        findViewById<ImageView>(R.id.oz).setOnClickListener {
            findViewById<AppCompatEditText>(R.id.jl).setText("")
        }
        findViewById<TextView>(R.id.aa3).setOnClickListener {
            PublishHostLocator.getHostBuilder("subtitle_action")
                .put("act", "open_subtitles")
                .report()
            // The activity is looked up from the dialog's context; if none is found, the link is
            // not opened.
            val activity = b.getActivity(context)
            activity?.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://www.opensubtitles.org/")
                )
            )
        }
    }


    private fun searchSubtitle() {
        // Requires both a language and a non-empty keyword.
        if (curSubLanguage == null || findViewById<AppCompatEditText>(R.id.jl).text.isNullOrEmpty()) {
            return
        }
        val keyword = findViewById<AppCompatEditText>(R.id.jl).text.toString()
        val videoTitle = mPresenter.videoInfo?.videoInfo?.title
        // A separate rename event is reported when the user changed the keyword away from the
        // formatted title.
        if (keyword != StringUtils.formatTitle(videoTitle)) {
            PublishHostLocator.getHostBuilder("subtitle_action")
                .put("act", "rename")
                .put("from", from)
                .report()
        }
        PublishHostLocator.getHostBuilder("subtitle_action")
            .put("act", "search")
            .put("from", from)
            .report()
        val loadingDialog = SubtitleLoadingDialog(context)
        loadingDialog.updateState(0)
        loadingDialog.show()
        c.logDebug(
            "online_subtitle",
            "search subtitle  keyword = ${findViewById<AppCompatEditText>(R.id.jl).text}  subLanguage = $curSubLanguage"
        )
        // curSubLanguage is non-null here because of the early return above.
        val languages = listOf(curSubLanguage!!)
        // The callback acts only while the loading dialog is still showing, so a result that
        // arrives after that dialog has closed is dropped.
        val callback: (List<OSubtitle>, Boolean) -> Unit = { subtitles, issuccessful ->
            c.logDebug("online_subtitle", "search subtitle  issuccessful = $issuccessful")
            if (loadingDialog.isShowing) {
                loadingDialog.dismiss()
                if (issuccessful) {
                    val duration = mPresenter.videoInfo?.videoInfo?.durationTime ?: 0L
                    // The window is 600,000 ms. For a 5,400,000 ms video, movieTimeMS from
                    // 4,800,000 to 6,000,000 passes. A movieTimeMS of 0 always passes. If the
                    // duration is unknown (0), only subtitles of up to 600,000 ms, or 0, pass.
                    val duAse = 10 * 1000 * 60L
                    // keep only supported formats whose movie length is within ten minutes of the video
                    val filterSubtitles = subtitles.filter { subtitle ->
                        val highLevelFiltration = if (subtitle.movieTimeMS != 0L) {
                            duration - duAse <= subtitle.movieTimeMS &&
                                    duration + duAse >= subtitle.movieTimeMS
                        } else {
                            true
                        }
                        highLevelFiltration && isSupportType(subtitle)
                    }
                    // No usable results resumes playback. If the presenter is still waiting to
                    // start, a snackbar whose action shows this dialog again appears; otherwise
                    // the AI guide dialog opens.
                    if (filterSubtitles.isEmpty()) {
                        if (!mPresenter.isPlaying()) {
                            mPresenter.start()
                        }
                        if (mPresenter.isWaitingForStart) {
                            SubtitleErrorSnackbar.showErrorSnackbar(
                                context,
                                R.string.td
                            ) {
                                show()
                            }
                        } else {
                            SubtitleAIGuideDialog(context, tag).show()
                        }
                        PublishHostLocator.getHostBuilder("subtitle_action")
                            .put("from", from)
                            .put("state", "fail_search")
                            .report()
                    } else {
                        PublishHostLocator.getHostBuilder("subtitle_action")
                            .put("from", from)
                            .put("state", "succ_search")
                            .report()
                        SubtitleOnlineSelectDialog(
                            context,
                            filterSubtitles,
                            isCastPlay,
                            tag
                        ).show()
                    }
                } else {
                    PublishHostLocator.getHostBuilder("subtitle_action")
                        .put("from", from)
                        .put("state", "fail_search")
                        .report()
                    // On failure, playback resumes and the error snackbar's action shows this
                    // dialog again so the user can retry.
                    if (!mPresenter.isPlaying()) {
                        mPresenter.start()
                    }
                    SubtitleErrorSnackbar.showErrorSnackbar(
                        context,
                        R.string.sw
                    ) {
                        show()
                    }
                }
            }
        }
        PublishHostLocator.getHostBuilder("open_subtitle_request")
            .put("act", "search_start")
            .report()
        val dataSources = SubtitleSearcher.subtitleSources
        // With no sources configured, the callback is called directly with an empty failed result.
        // Because the loading dialog is still showing, this takes the failure branch.
        if (dataSources.size <= 0) {
            PublishHostLocator.getHostBuilder("open_subtitle_request")
                .put("act", "search_result")
                .put("state", "fail")
                .report()
            callback(ArrayList(), false)
        } else {
            SubtitleSearcher.searchFrom(keyword, languages, 0, callback)
        }
        // This dialog is dismissed once the search has been started; the callback handles
        // everything after that through the loading dialog and the follow-up dialogs.
        dismiss()
    }

    /**
     * Compares subFormat for exact equality with each entry of the supported-extension list,
     * returning at the first match.
     */
    fun isSupportType(subtitle: OSubtitle): Boolean {
        SubtitleExtensions.subtitleExtensions.forEach { type ->
            if (type == subtitle.subFormat) {
                return true
            }
        }
        return false
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.oz -> {
                findViewById<AppCompatEditText>(R.id.jl).setText("")
            }
            R.id.aap -> {
                searchSubtitle()
            }
            // Cancel closes the dialog and restarts playback if it is paused.
            R.id.a8g, R.id.p0 -> {
                dismiss()
                if (!mPresenter.isPlaying()) {
                    mPresenter.start()
                }
                PublishHostLocator.getHostBuilder("subtitle_action")
                    .put("act", "cancle")
                    .put("from", from)
                    .report()
            }
            // These three views share one path. The language dialog gets the current code, or an
            // empty string if none is set. A pick saves the preference and updates the label. When
            // the language dialog closes, with or without a pick, this dialog is shown again.
            R.id.a__, R.id.a_b, R.id.qf -> {
                PublishHostLocator.getHostBuilder("subtitle_action")
                    .put("act", "language")
                    .put("from", from)
                    .report()
                dismiss()
                val languageDialog = SubtitleLanguageDialog(
                    context,
                    curSubLanguage?.iso639 ?: "",
                    isCastPlay
                ) { subLanguage ->
                    AudioPreferences.putString2(
                        "subtitle_language",
                        subLanguage.iso639
                    )
                    updateSubLanguage(subLanguage)
                }
                languageDialog.setOnDismissListener {
                    this@SubtitleOnlineDialog.show()
                }
                languageDialog.show()
            }
            else -> {

            }
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the clear button's space in the layout, so the row does not
     * shift while typing.
     */
    fun updateClose() {
        val editTitle = findViewById<AppCompatEditText>(R.id.jl).text
        findViewById<ImageView>(R.id.oz).visibility =
            if (editTitle == null || editTitle.isEmpty()) View.INVISIBLE else View.VISIBLE
    }

    /**
     * Changes the language used by the next search and the label that also opens the language
     * dialog.
     */
    fun updateSubLanguage(subLanguage: SubLanguage) {
        curSubLanguage = subLanguage
        findViewById<TextView>(R.id.a_b).text = subLanguage.languageName
    }

}
