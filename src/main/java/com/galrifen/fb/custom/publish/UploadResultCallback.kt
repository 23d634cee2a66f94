/*
 * Receives an upload's Boolean result and discards it, since invoke has an empty body.
 */
package com.galrifen.fb.custom.publish

object UploadResultCallback : (Boolean) -> Unit {
    override fun invoke(result: Boolean) {
    }

}
