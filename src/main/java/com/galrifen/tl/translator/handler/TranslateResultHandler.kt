/*
 * Applies the same success check to single TransResult values, with its own shared counter that
 * isSuc clears on success.
 */
package com.galrifen.tl.translator.handler

import com.galrifen.tl.translator.TransResult
import com.galrifen.tl.translator.iterface.IResultHandler
import com.galrifen.tl.translator.iterface.ITranslator

class TranslateResultHandler : IResultHandler{
    companion object {
        private var sErrorCount = 0
    }

    override fun isSuc(result: TransResult): Boolean {
        // isStatusCodeSuc decides success, and apply keeps that Boolean as the return value while
        // it resets the counter.
        return result.isStatusCodeSuc().apply {
            if (this) sErrorCount = 0
        }
    }

    override fun shouldMoveNext(result: TransResult, translator: ITranslator?): Boolean {
        if (result.isStatusCodeSuc()) return false
        return false
    }


    private fun sendErrMsg() {

    }

    private fun saveCurChannel(curChannel: Int) {

    }
}
