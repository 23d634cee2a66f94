/*
 * Logs a "reuse" translate event only when the local language-model table already holds an entry
 * for the selected language code.
 */
package com.galrifen.pl.ui.subtitle.helper

import android.content.Context
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.pl.ui.room.manager.RoomDatabaseManager
import com.galrifen.pl.ui.subtitle.viewmodel.LanguageModelViewModel

suspend fun reportTranslateRestartIfNeed(context: Context) {

    val languageModelDao = RoomDatabaseManager.getInstance().languageModelDao
    val clientLanguageCode = LanguageModelViewModel.getSelectedLanguageCode(context)

    // A null lookup returns before anything is logged; the model is checked for presence only.
    val model = languageModelDao.getLanguageModel(clientLanguageCode) ?: return
    PublishHostLocator.logBuilder("subtitle_translate").put("act", "reuse").build()
}
