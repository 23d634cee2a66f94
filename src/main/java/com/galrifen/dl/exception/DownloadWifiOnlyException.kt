/*
 * A DownloadException that carries only a message, with no other fields.
 */
package com.galrifen.dl.exception

class DownloadWifiOnlyException(message: String) : DownloadException(message)
