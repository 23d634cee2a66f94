/*
 * Picks a translator from an ordered list for one MultiTransData request and returns its
 * MultiTransResult, or an error result with status -200 when nothing ran. The path that process
 * uses, lineProcess, tries each translator that supports the language pair in list order and stops
 * at the first non-empty result. originProcess instead starts at curIndex, jumps to the first
 * GoogleMultiTranslator when the translator there cannot handle the pair, and lets resultHandler
 * decide whether to accept a result, move on, or stop. curIndex is a mutable field, so a fallback
 * in one originProcess call moves the start point of later calls.
 */
package com.galrifen.tl.translator.multi

import com.galrifen.tl.translator.iterface.multi.IMultiResultHandler
import com.galrifen.tl.translator.iterface.multi.IMultiTranslator

class MultiTranslateChain(private val translatorList: List<IMultiTranslator>, private var curIndex: Int, private val resultHandler: IMultiResultHandler) {

    // Index of the first Google translator, or 0 when there is none
    private fun findGoogleIndex(): Int {
        // The return inside this inline lambda leaves findGoogleIndex at once, so the first match
        // wins.
        translatorList.forEachIndexed { index, translator ->
            if (translator is GoogleMultiTranslator) {
                return index
            }
        }
        return 0
    }

    private fun getError(data: MultiTransData): MultiTransResult {
        // Used only when no translator returned anything, so the error keeps the request's
        // language pair.
        return MultiTransResult(1, data.fromLang, data.toLang).apply {
            statusCode = -200
        }
    }

    suspend fun lineProcess(data: MultiTransData): MultiTransResult {
        var processor: MultiTransResult? = null
        for (translator in translatorList) {
            if (translator.isSupport(data.fromLang, data.toLang)) {
                // processor is overwritten by each supported translator; if A and C support the
                // pair and both return empty, C's empty result is returned, not the error.
                processor = translator.translate(data)
                if (processor.result.isNotEmpty()) {
                    break
                }
            }
        }
        // The error result appears only when no translator supports the pair or the list is empty.
        return processor ?: getError(data)
    }

    suspend fun originProcess(data: MultiTransData): MultiTransResult {
        // Fall back to the Google translator when the current one can't handle this language pair
        if (curIndex >= 0 && curIndex < translatorList.size && !translatorList[curIndex].isSupport(data.fromLang, data.toLang)) {
            // With no Google translator in the list this resets curIndex to 0, restarting the
            // search from the first translator.
            curIndex = findGoogleIndex()
        }
        var processor: MultiTransResult? = null
        for (index in curIndex until translatorList.size) {
            val cur: IMultiTranslator = translatorList[index]
            // next is null at the last translator, which lets the handler see that there is
            // nothing left to try.
            val next: IMultiTranslator? = translatorList.getOrNull(index + 1)
            if (cur.isSupport(data.fromLang, data.toLang)) {
                processor = cur.translate(data)
                if (resultHandler.isSuc(processor)) {
                    return processor
                } else {
                    if (!resultHandler.shouldMoveNext(processor, next)) {
                        // Stopping here returns the failed result itself rather than the generic
                        // error.
                        break
                    }
                }
            }
        }
        return processor ?: getError(data)
    }

    suspend fun process(data: MultiTransData): MultiTransResult {
        // Only lineProcess is used here, so curIndex and resultHandler have no effect on this
        // path.
        return lineProcess(data)
    }
}
