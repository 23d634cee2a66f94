/*
 * Wraps any failure raised while decrypting as a DownloadException, keeping it as the cause.
 */
package com.galrifen.dl.decrypt

import com.galrifen.dl.exception.DownloadException

class DecryptException(cause: Throwable) : DownloadException(cause)
