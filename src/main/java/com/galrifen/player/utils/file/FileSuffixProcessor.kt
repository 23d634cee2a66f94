package com.galrifen.player.utils.file

import android.webkit.MimeTypeMap
import com.galrifen.dl.processor.file.FileTaskChain
import com.galrifen.dl.publish.FileResolver
import java.io.File

/**
 * Gives a finished download without an extension the one its mime type names ("video/mp4" gives ".mp4"); other files, and
 * files whose type has no known extension, stay as they are.
 */
class FileSuffixProcessor : FileResolver {
    override fun resolve(chain: FileTaskChain): File {
        val file = chain.proceed()
        if (file.extension.isNotEmpty() || !file.isFile) return file
        val ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(chain.taskInfo.mimeType) ?: return file
        val target = File(file.parentFile, "${file.name}.$ext")
        return if (!target.exists() && file.renameTo(target)) target else file
    }
}
