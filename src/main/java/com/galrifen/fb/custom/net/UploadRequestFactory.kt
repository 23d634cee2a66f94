/*
 * Holds the upload parameters and creates a FileUploader for each file path.
 */
package com.galrifen.fb.custom.net

import com.galrifen.fb.custom.pojo.UploadParams

class UploadRequestFactory(val uploadParams: UploadParams) {
    fun createUploader(filePath: String) = FileUploader(filePath, uploadParams)
}
