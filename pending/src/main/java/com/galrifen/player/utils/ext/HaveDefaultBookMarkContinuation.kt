/*
 * Resumes a suspended CommonUtils.haveDefaultBookMark call: on resume it stores the result, sets
 * label's sign bit, and calls that method again, passing itself.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.galrifen.player.utils.ext

import com.galrifen.player.common.init.CommonUtils
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal final class HaveDefaultBookMarkContinuation(completion: Continuation<Any?>?) : ContinuationImpl(completion) {
    var label: Int = 0
    var result: Any? = null

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        this.label = label or Int.MIN_VALUE
        return CommonUtils.haveDefaultBookMark(null, this)
    }
}
