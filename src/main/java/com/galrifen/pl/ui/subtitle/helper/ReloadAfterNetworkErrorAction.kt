/*
 * Invoked as a () -> Unit callback, this logs a network-error reload event for the session's
 * subtitle path and client code. It then opens a new translate dialog for the same session.
 */
package com.galrifen.pl.ui.subtitle.helper

import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.pl.ui.ui.dialog.SubtitleTranslateDialog

class ReloadAfterNetworkErrorAction(
    val translator: SubtitleTranslateHelper,
    val clientCode: String
) : () -> Unit {

    override fun invoke() {
        // When the session has no saved subtitle path, item_src is logged as an empty string.
        PublishHostLocator.logBuilder("subtitle_translate")
            .put("item_src", SubtitlePathUtils.getSubtitlePath(translator.sessionTag))
            .put("result", clientCode)
            .put("act", "translate_network_error_reload")
            .put("msg", "translate_result_error")
            .build()
        SubtitleTranslateDialog(translator.context, translator.sessionTag).show()
    }
}
