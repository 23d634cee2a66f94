package com.galrifen.fb.custom.pojo

/**
 * A picked local file and, once uploaded, its path on the server.
 */
class UploadModel(val path: String, var isSuccess: Boolean, var netPath: String?)
