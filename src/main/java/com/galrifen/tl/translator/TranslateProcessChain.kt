/*
 * Passes a TranslateData through an ordered list of translators, starting at curIndex and moving
 * forward. It stops when the handler accepts a result or says not to go on. If the starting
 * translator cannot handle the pair, the start jumps to the first GoogleTranslator. curIndex
 * belongs to the instance, so that jump persists across later calls.
 */
package com.galrifen.tl.translator

import com.galrifen.tl.translator.iterface.IResultHandler
import com.galrifen.tl.translator.iterface.ITranslator
import com.galrifen.tl.translator.model.TranslateData

class TranslateProcessChain(
    private val chains: List<ITranslator>,
    curIndex: Int,
    private val handler: IResultHandler?
) {

    private var curIndex = curIndex

    /**
     * Falls back to index 0 when the list holds no GoogleTranslator.
     */
    private fun findGoogleIndex(): Int {
        val index = chains.indexOfFirst {
            it is GoogleTranslator
        }
        return if (index < 0) {
            0
        } else index
    }

    suspend fun process(data: TranslateData): TransResult {

        // An out-of-range index skips this check, and if the index is past the end the loop below
        // never runs.
        if(curIndex in 0 until chains.size){
            if(!chains[curIndex].isSupport(data.fromLanguage, data.toLanguage)){
                curIndex = findGoogleIndex()
            }
        }

        var result: TransResult? = null

        for (index in curIndex until chains.size) {
            val chain = chains[index]
            val nextChain = chains.getOrNull(index + 1)
            if (chain.isSupport(data.fromLanguage, data.toLanguage)) {
                result = chain.translate(data)
                // With no handler, every supporting translator runs and the last result is kept.
                if (handler != null) {
                    if (handler.isSuc(result)) {
                        break
                    } else if (!handler.shouldMoveNext(result, nextChain)) {
                        break
                    }
                }
            }
        }

        // Status -200 marks that no translator produced a result, for example with an empty list.
        if (result == null) {
            result = TransResult(1, data.fromLanguage, data.toLanguage).apply {
                statusCode = -200
            }
        }

        return result
    }

}
