/*
 * Derives a task key as the MD5 string of a download's uuid, or its url when uuid is null.
 */
package com.galrifen.dl.publish

import com.galrifen.base.utils.Md5Tool

class Md5TaskKeyFactory: UrlResolver {
    private val cache = HashMap<String, String>()

    override fun resolveUrl(downloadUrl: DownloadUrl): String {
        val uuid = downloadUrl.uuid?:downloadUrl.url
        // Each key's hash is computed once and then served from the map.
        return cache.getOrPut(uuid, { Md5Tool.getMd5String(uuid.toByteArray(charset("UTF-8"))) })
    }
}
