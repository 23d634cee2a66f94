/*
 * Lets the user pick a target language and start a subtitle translation, undo it, or open help,
 * for the player session named by sessionTag. initView styles the views, shows the chosen language
 * and gives each clickable view a ButtonClickListener that routes the click by view id. The chosen
 * language lives in languageModel. It starts as a default built from resource arrays, and the
 * LanguageModelViewModel listener or updateLanguageModel can replace it. Translation state belongs
 * to the PlayerControlView's subtitleHelper; this dialog checks the network, shows the loading
 * dialog or error snackbar, hands off to the helper's view model and reports subtitle_translate
 * events.
 */
package com.galrifen.pl.ui.ui.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.LightingColorFilter
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.veltetor.videoplaymd.R
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.pl.base.dialog.BaseDialog
import com.galrifen.pl.ui.controller.views.PlayerControlView
import com.galrifen.pl.ui.model.LanguageModel
import com.galrifen.pl.ui.mvp.PlayerPresenter
import com.galrifen.pl.ui.subtitle.SubtitleManager
import com.galrifen.pl.ui.subtitle.helper.ReloadAfterNetworkErrorAction
import com.galrifen.pl.ui.subtitle.helper.SubtitlePathUtils
import com.galrifen.pl.ui.subtitle.ui.SubtitleErrorSnackbar
import com.galrifen.pl.ui.subtitle.ui.SubtitleLoadingDialog
import com.galrifen.pl.ui.subtitle.viewmodel.LanguageModelViewModel
import com.galrifen.skin.content.res.SkinResources

/**
 * sessionTag selects the PlayerPresenter and supplies item_src for most events this dialog
 * reports.
 */
class SubtitleTranslateDialog(
    context: Context,
    val sessionTag: String
) : BaseDialog(context) {

    /**
     * Looked up on first access, which is in initView, then reused for the dialog's lifetime.
     */
    val playerPresenter: PlayerPresenter by lazy {
        PlayerPresenter.getPresenter(sessionTag)
    }
    /**
     * The target language. handleSubtitleTranslate returns without doing anything while this is
     * null, so it must be set by updateSelectedLanguageText before the translate button works.
     */
    var languageModel: LanguageModel? = null
    /**
     * Replaces the field and the label together; the safe call skips the label if view a2o is not
     * found.
     */
    val onLanguageModelListener = object : LanguageModelViewModel.LanguageModelListener {
        override fun onLanguageModelLoaded(languageModel: LanguageModel) {
            this@SubtitleTranslateDialog.languageModel = languageModel
            findViewById<TextView>(R.id.a2o)?.text = languageModel.languageName
        }
    }
    /**
     * Created on first access, and the listener is registered before any lookup runs, so a result
     * from getLocalSelectedLanguageModel reaches onLanguageModelListener.
     */
    private val languageModelViewModel: LanguageModelViewModel by lazy {
        LanguageModelViewModel().apply {
            setOnLanguageModelListener(onLanguageModelListener)
        }
    }

    /**
     * Takes entry 0 of arrays d, c and e as name, code and local name; an empty array would throw
     * here.
     */
    private fun createDefaultLanguageModel(): LanguageModel {
        val name = context.resources.getStringArray(R.array.d)[0]
        val code = context.resources.getStringArray(R.array.c)[0]
        val localName = context.resources.getStringArray(R.array.e)[0]
        return LanguageModel(
            code,
            name,
            localName,
            System.currentTimeMillis()
        )
    }

    /**
     * With no model yet, this sets and shows the default first so the label has text, then asks
     * for the saved choice, which may later overwrite both through onLanguageModelListener.
     */
    private fun updateSelectedLanguageText() {
        val langModel = languageModel
        if (langModel != null) {
            findViewById<TextView>(R.id.a2o)?.text = langModel.languageName
        } else {
            languageModel = createDefaultLanguageModel()
            findViewById<TextView>(R.id.a2o)?.text = languageModel?.languageName
            languageModelViewModel.getLocalSelectedLanguageModel(context)
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Warms Glide's cache with drawable m0, the same image SubtitleTranslateHelpDialog loads.
        Glide.with(context)
            .load(R.drawable.m0)
            .preload()
        val drawable: Drawable? = ContextCompat.getDrawable(context, R.drawable.x0)
        // Multiplier 0 clears each pixel's RGB and the add color replaces it, so RGB = 0·RGB +
        // primary and alpha is kept: the icon's shape is filled with the skin's primary color.
        drawable?.colorFilter =
            LightingColorFilter(0x00000000, SkinResources.getColor(context, R.color.player_ui_colorPrimary))
        findViewById<ImageView>(R.id.a2n).setImageDrawable(drawable)
        findViewById<TextView>(R.id.a2o).setTextColor(SkinResources.getColor(context, R.color.player_ui_colorPrimary))
        findViewById<AppCompatTextView>(R.id.a7h).setTextColor(SkinResources.getColor(context, R.color.player_ui_colorPrimary))

        // Runs before the click listeners are attached, so languageModel is set by the time the
        // translate button can be pressed.
        updateSelectedLanguageText()
        // Action a02 restores the original subtitle and clears currentEntity, so it is shown only
        // while currentEntity is non-null. The cast throws if controllerViews is not a
        // PlayerControlView.
        val parse = (playerPresenter.controllerViews as PlayerControlView?)?.subtitleHelper?.currentEntity
        findViewById<AppCompatTextView>(R.id.a02).visibility = if (parse != null) View.VISIBLE else View.GONE
        // Every click is routed through the when on v.id, so a newly clickable view also needs a
        // branch there.
        findViewById<AppCompatTextView>(R.id.a7h).setOnClickListener(ButtonClickListener(this))
        findViewById<FrameLayout>(R.id.a7i).setOnClickListener(ButtonClickListener(this))
        findViewById<TextView>(R.id.a2o).setOnClickListener(ButtonClickListener(this))
        findViewById<ImageView>(R.id.a2n).setOnClickListener(ButtonClickListener(this))
        findViewById<ImageView>(R.id.g0).setOnClickListener(ButtonClickListener(this))
        findViewById<AppCompatTextView>(R.id.a02).setOnClickListener(ButtonClickListener(this))
    }

    fun handleSubtitleTranslate() {
        val languageModel = languageModel ?: return
        val controllerViews = playerPresenter.controllerViews
        if (controllerViews != null) {
            val controlView = controllerViews as PlayerControlView
            val subtitlePath = SubtitlePathUtils.getSubtitlePath(controlView.presenter.presenterKey)
            // Assumes the control view has a subtitleHelper; the !! throws otherwise.
            val helper = controlView.subtitleHelper!!
            val subtitle = helper.cachedEntity
            // Only subtitles that actually contain captions can be translated
            if (subtitle != null && !subtitle.cuesByStyle.isNullOrEmpty()) {
                // A missing helper context or a null activeNetworkInfo both count as offline.
                val helperContext = helper.context
                val available = if (helperContext != null) {
                    val connectivityManager =
                        helperContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                    connectivityManager.activeNetworkInfo?.isAvailable ?: false
                } else {
                    false
                }
                // Closes a previous loading dialog before helper.loadingDialog is replaced, so the
                // old one is not left open without a reference.
                val oldLoadingDialog = helper.loadingDialog
                if (oldLoadingDialog != null && oldLoadingDialog.isShowing) {
                    oldLoadingDialog.dismiss()
                }
                val languageCode = languageModel.languageCode
                if (available) {
                    val loadingDialog = SubtitleLoadingDialog(helper.context)
                        .addSubtitleLoadingCancelListener(helper.cancelListener)
                    helper.loadingDialog = loadingDialog
                    loadingDialog.updateState(1)
                    loadingDialog.show()
                }
                // The snackbar's retry action keeps languageCode, so a retry uses the same target
                // language.
                if (!available) {
                    SubtitleErrorSnackbar.showErrorSnackbar(
                        helper.context, R.string.sw,
                        ReloadAfterNetworkErrorAction(helper, languageCode)
                    )
                }
                // translate_start is reported in both the online and the offline case, before
                // branching.
                PublishHostLocator.getHostBuilder("subtitle_translate")
                    .put("item_src", SubtitlePathUtils.getSubtitlePath(helper.sessionTag))
                    .put("result", languageModel.languageCode)
                    .put("act", "translate_start").report()
                if (available) {
                    // Flags the helper as translating, then passes the cached subtitle, the target
                    // model and this session's path to the view model.
                    helper.isTranslate = true
                    helper.viewModel.handleMultiTranslate(subtitle, languageModel, subtitlePath)
                } else {
                    // The offline case records a translate_fail event with fixed network-error
                    // fields instead of translating.
                    PublishHostLocator.getHostBuilder("subtitle_translate")
                        .put("act", "translate_fail")
                        .put("item_type", 0.toString())
                        .put("item_src", SubtitlePathUtils.getSubtitlePath(helper.sessionTag))
                        .put("result", languageModel.languageCode)
                        .put("msg", "translate_network_error")
                        .put("reason", (-300).toString()).build()
                }
            }
        }

        // Reached whenever languageModel is non-null, even with no control view or no captions.
        // The confirm event and dismiss happen even if nothing was translated.
        PublishHostLocator.getHostBuilder("subtitle_translate")
            .put("item_src", SubtitlePathUtils.getSubtitlePath(sessionTag))
            .put("result", languageModel.languageCode)
            .put("act", "translate_confirm").report()
        dismiss()
    }

    /**
     * Opens help on top of this dialog without dismissing it, unlike the language branch.
     */
    private fun showSubtitleTranslateHelpDialog() {
        SubtitleTranslateHelpDialog(context, sessionTag).show()

        PublishHostLocator.getHostBuilder("subtitle_translate")
            .put("item_src", SubtitlePathUtils.getSubtitlePath(sessionTag))
            .put("act", "help").report()
    }

    /**
     * Holds the dialog so the private help method and the dialog's fields can be reached from the
     * click handler.
     */
    private class ButtonClickListener(private val dialog: SubtitleTranslateDialog) : View.OnClickListener {
        override fun onClick(v: View) {
            when (v.id) {
                R.id.a7h -> { // 翻译按钮
                    dialog.handleSubtitleTranslate()

                }

                R.id.a7i -> { // 帮助按钮
                    dialog.showSubtitleTranslateHelpDialog()

                }

                R.id.a2o, R.id.a2n -> { // 语言选择
                    dialog.showSubtitleTranslateLanguageDialog()
                    dialog.dismiss()
                }

                R.id.g0 -> {
                    dialog.dismiss()
                }

                R.id.a02 -> {
                    // Restore-original branch: it does nothing to the subtitle if there is no
                    // control view or no cached subtitle, but still reports and dismisses.
                    val controllerViews = dialog.playerPresenter.controllerViews
                    if (controllerViews != null) {
                        val controlView = controllerViews as PlayerControlView
                        val subtitle = controlView.subtitleHelper!!.cachedEntity
                        if (subtitle != null) {
                            // Show the original subtitle again and drop the stored translation
                            val currentPresenter = PlayerPresenter.currentPresenter
                            // Position comes from the global currentPresenter, not this dialog's
                            // playerPresenter, and falls back to 0L if any link is null.
                            SubtitleManager.show(
                                controlView.presenter.presenterKey,
                                subtitle,
                                controlView.context,
                                controlView,
                                controlView.subtitleLayout!!,
                                currentPresenter?.playerWrapper?.getCurrentPosition()?.toLong() ?: 0L
                            )
                            val helper = controlView.subtitleHelper!!
                            // Clearing currentEntity means a02 will be hidden the next time this
                            // dialog opens.
                            helper.currentEntity = null
                            // The stored translation is deleted under the saved language code, not
                            // under dialog.languageModel.
                            val localLanguageCode = LanguageModelViewModel.getSelectedLanguageCode(helper.context)
                            val itemSrc = SubtitlePathUtils.getSubtitlePath(helper.sessionTag)
                            helper.viewModel.deleteTranslateContentModel(localLanguageCode, itemSrc)
                        }
                    }

                    // Fallback chain for the event: the dialog's code, then the saved code, then
                    // "en". For example, a null model and no saved code report "en".
                    var languageCode = dialog.languageModel?.languageCode ?: ""
                    if (languageCode.isBlank()) {
                        languageCode = LanguageModelViewModel.getSelectedLanguageCode(dialog.context)
                        if (languageCode.isBlank()) {
                            languageCode = "en"
                        }
                    }

                    PublishHostLocator.getHostBuilder("subtitle_translate")
                        .put("item_src", SubtitlePathUtils.getSubtitlePath(dialog.sessionTag))
                        .put("result", languageCode)
                        .put("act", "translate_remake").report()
                    dialog.dismiss()

                }

                else -> throw NullPointerException()
            }
        }
    }

    /**
     * Public because the language click branch calls it and then dismisses this dialog.
     */
    fun showSubtitleTranslateLanguageDialog() {
        SubtitleTranslateLanguageDialog(context, sessionTag).show()
        PublishHostLocator.getHostBuilder("subtitle_translate")
            .put("item_src", SubtitlePathUtils.getSubtitlePath(sessionTag))
            .put("act", "language").report()
    }

    /**
     * Sets only the field; the a2o label is not refreshed here.
     */
    fun updateLanguageModel(languageModel: LanguageModel) {
        this.languageModel = languageModel
    }

    /**
     * Width and height use the same 320f value, giving a square box.
     */
    override fun getLayoutId(): Int = R.layout.he
    override fun getWidth(): Int = b.dpToPx(context, 320f)
    override fun getHeight(): Int = b.dpToPx(context, 320f)
    /**
     * Translucent dark background, with alpha cc out of ff.
     */
    override fun getBackgroundColor(): Int = Color.parseColor("#cc292929")
    override fun getBackgroundRoundRadius(): Int = b.dpToPx(context, 4f)
}
