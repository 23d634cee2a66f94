/*
 * Receives bridge messages from page JavaScript and queues each payload, null made empty, as a
 * PresenterTextTask on TaskExecutor, ignoring the bridge callback function.
 */
package com.galrifen.player.mvp.presenter

import com.github.lzyzsd.jsbridge.BridgeHandler
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.galrifen.bs.utils.concurrent.TaskExecutor

class JsMessageHandler(private val presenter: YouTubeWebPresenter) : BridgeHandler {

    override fun handler(data: String?, function: CallBackFunction?) {
        TaskExecutor.execute(2, PresenterTextTask(presenter, data.orEmpty()))
    }

}
