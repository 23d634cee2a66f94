/*
 * Connects a TranslateViewModel to the player UI for one session. Loaded and translated subtitles
 * go to a weakly held listener, and each translation result shows success or error UI and is
 * logged. The view model is built lazily with both listeners attached. isTranslate decides whether
 * a result is handled, and both a finished result and a cancel reset it.
 */
package com.galrifen.pl.ui.subtitle.helper

import android.content.Context
import android.content.DialogInterface
import com.veltetor.videoplaymd.R
import com.galrifen.bpl.subtitle.ParsedSubtitle
import com.galrifen.bpl.subtitle.Subtitle
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.pl.ui.model.LanguageModel
import com.galrifen.pl.ui.subtitle.ui.SubtitleErrorSnackbar
import com.galrifen.pl.ui.subtitle.ui.SubtitleLoadingDialog
import com.galrifen.pl.ui.subtitle.viewmodel.LanguageModelViewModel
import com.galrifen.pl.ui.subtitle.viewmodel.TranslateViewModel
import com.galrifen.tl.translator.multi.MultiTransResult
import java.lang.ref.WeakReference

class SubtitleTranslateHelper(
    val context: Context,
    val sessionTag: String
) {

    /**
     * A result is handled only while this is true; clearing it after handling or on cancel makes
     * any later result be dropped.
     */
    var isTranslate = false
    var cachedEntity: ParsedSubtitle? = null
    var currentEntity: ParsedSubtitle? = null

    /**
     * Lazy is needed because the two listeners are declared below; an eager initializer would run
     * before they are set.
     */
    val viewModel: TranslateViewModel by lazy {
        TranslateViewModel().apply {
            setOnLanguageSubtitleEntityListener(entityListener)
            setOnTranslateDataListener(translateDataListener)
        }
    }

    private val entityListener = object : TranslateViewModel.OnSubtitleEntityListener {

        override fun onSubtitleEntityReady(entity: ParsedSubtitle) {
            currentEntity = entity
            resultListener?.get()?.onSubtitleLoaded(entity)
        }
    }

    private val translateDataListener =
        object : TranslateViewModel.OnMultiTranslateListener {
            override fun onTranslateResult(
                entity: ParsedSubtitle,
                translateModel: LanguageModel,
                result: MultiTransResult?
            ) {

                // Results arriving after a cancel or a finished result stop here with no UI change
                // and no log.
                if (isTranslate.not()) return

                val clientCode = translateModel.languageCode

                // Success means the entity has any styled cues; result may be null and is read
                // only for the failure log.
                val isSuccess = entity.cuesByStyle.isEmpty().not()

                // The loading dialog is closed in both outcomes before the success dialog or error
                // snackbar appears.
                loadingDialog?.dismiss()
                if (isSuccess) {
                    SubtitleLoadingDialog(context).apply {
                        updateState(2)
                    }.show()
                } else {
                    // The snackbar action retries by logging and reopening the translate dialog
                    // with this model's language code.
                    SubtitleErrorSnackbar.showErrorSnackbar(
                        context,
                        R.string.tm,
                        ReloadAfterTranslateFailAction(this@SubtitleTranslateHelper, clientCode)
                    )
                }
                // On success, the entity is stored, the database is updated for the model and the
                // listener is notified before the log is sent. On failure, a null result logs
                // "null" for channel and reason and "unknown" for the message.
                val builder = if (isSuccess) {
                    currentEntity = entity
                    viewModel.handleTranslateSuccessDb(context, translateModel)
                    resultListener?.get()?.onSubtitleLoaded(entity)
                    PublishHostLocator.logBuilder("subtitle_translate")
                        .put("item_src", SubtitlePathUtils.getSubtitlePath(sessionTag))
                        .put("result", clientCode)
                        .put("act", "translate_success")
                } else {
                    PublishHostLocator.logBuilder("subtitle_translate")
                        .put("act", "translate_fail")
                        .put("item_type", result?.channel.toString())
                        .put("item_src", SubtitlePathUtils.getSubtitlePath(sessionTag))
                        .put("result", clientCode)
                        .put("msg", result?.errorMsg ?: "unknown")
                        .put("reason", result?.statusCode.toString())
                }
                builder.build()
                // Cleared last so a second result for the same request is ignored.
                isTranslate = false
            }
        }

    /**
     * Result handling is switched off before the view model is asked to cancel, so a result racing
     * the cancel is not shown.
     */
    val cancelListener = DialogInterface.OnCancelListener {
        isTranslate = false
        viewModel.cancelTranslate()
        PublishHostLocator.logBuilder("subtitle_translate")
            .put("item_src", SubtitlePathUtils.getSubtitlePath(sessionTag))
            .put("act", "translate_cancel")
            .build()
    }

    var loadingDialog: SubtitleLoadingDialog? = null

    /**
     * Held weakly so the helper does not keep the receiving UI alive; a collected listener just
     * gets no callbacks.
     */
    var resultListener: WeakReference<SubtitleLoadListener>? = null

    interface SubtitleLoadListener {
        fun onSubtitleLoaded(entity: ParsedSubtitle)
    }

    /**
     * Only ParsedSubtitle instances are passed on, and any other Subtitle is ignored. The loaded
     * entity comes back through entityListener, which stores it and notifies resultListener.
     */
    fun loadLocalSubtitle(entity: Subtitle) {
        if (entity is ParsedSubtitle) {
            viewModel.loadLocalSubtitleEntity(
                entity,
                LanguageModelViewModel.getSelectedLanguageCode(context),
                SubtitlePathUtils.getSubtitlePath(sessionTag)
            )
        }
    }


}

typealias SubtitleHelper = SubtitleTranslateHelper
