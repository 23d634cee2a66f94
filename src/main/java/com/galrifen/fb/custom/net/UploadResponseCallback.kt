/*
 * Adapts a network response callback to a plain function that receives a success flag and a
 * feedback id.
 */
package com.galrifen.fb.custom.net

import com.galrifen.bs.entity.BaseRequestEntity
import com.galrifen.fb.custom.pojo.FeedbackDataEntity
import com.galrifen.network.okhttp.BaseCachedRequest.ResponseCallback

class UploadResponseCallback(private val callback: (Boolean, String?) -> Unit) :
    ResponseCallback<BaseRequestEntity<FeedbackDataEntity>> {
    override fun onSuccess(
        listBaseRequestEntity: BaseRequestEntity<FeedbackDataEntity>?,
        networkResponse: Any?,
        isDiff: Boolean
    ) {
        // Success needs a non-null entity, its isSuccess flag and non-null data; anything else
        // reports false with a null id.
        if (listBaseRequestEntity != null && listBaseRequestEntity.isSuccess && listBaseRequestEntity.data != null) {
            callback(true, listBaseRequestEntity.data.feedback_id)
        } else {
            callback(false, null)
        }
    }

    /**
     * Any cached response is ignored, and the error is reported as failure.
     */
    override fun onError(error: Exception, cacheResponse: Any?) {
        callback(false, null)
    }
}
