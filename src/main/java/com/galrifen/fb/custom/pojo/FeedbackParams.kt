package com.galrifen.fb.custom.pojo

import java.io.Serializable

/**
 * What the feedback page shows and sends: the form key, its fields and extra values for the server.
 */
class FeedbackParams(val key: String, val form: List<FormInfo>) : Serializable {
    var extra: MutableMap<String, Any>? = null
}
