/*
 * Judges multi-text translation results and decides when to leave the current translator, using
 * one failure counter shared by all instances. isSuc clears the counter on success, and
 * shouldMoveNext raises it, resets it or acts on it.
 */
package com.galrifen.tl.translator.handler

import com.galrifen.tl.translator.iterface.multi.IMultiResultHandler
import com.galrifen.tl.translator.iterface.multi.IMultiTranslator
import com.galrifen.tl.translator.multi.MultiTransResult
import com.galrifen.tl.translator.respo.StatusCodeKt.isIrrevisibleError

class MultiResultHandler : IMultiResultHandler {

    companion object {
        private var sErrorCount = 0
    }

    override fun isSuc(result: MultiTransResult): Boolean {
        return result.isStatusCodeSuc().apply {
            if (this) sErrorCount = 0
        }
    }

    override fun shouldMoveNext(result: MultiTransResult, translator: IMultiTranslator?): Boolean {
        if (result.isStatusCodeSuc()) return false
        // A status for which isIrrevisibleError holds, or eight counted failures, returns true
        // when a translator is given. For example, after eight non-network failures the ninth
        // failed call returns true.
        return if ((isIrrevisibleError(result.statusCode) || sErrorCount >= 8) && translator != null) {
            sErrorCount = 0
            saveCurChannel(translator.channel)
            true
        } else {
            if (sErrorCount >= 8 && translator == null) {
                sendErrMsg()
                sErrorCount = 0
            } else if (!result.isNetworkErr()) {
                sErrorCount++
            }
            false
        }
    }

    private fun sendErrMsg() {

    }

    private fun saveCurChannel(curChannel: Int) {

    }
}
