/*
 * Logs SDK start failures with their code and message under the torrono tag; success is ignored.
 */
package com.galrifen.ad.torrono.adapter

import com.didiglobal.booster.instrument.c
import com.torrono.sdk.callback.g

class TorroNoInitCallback : g {
    override fun onFailure(i: Int, str: String?) {
        c.logInfo("torrono","initialize fail, code: $i, msg: $str")
    }

    override fun onSuccess() {
    }
}
