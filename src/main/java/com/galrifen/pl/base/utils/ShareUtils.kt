package com.galrifen.pl.base.utils

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import java.io.File

object ShareUtils {
    /** Shares [text] through the system chooser (titled [title]), or straight to app [pkg] when given. */
    @JvmStatic
    @JvmOverloads
    fun shareText(context: Context, title: String, text: String, pkg: String? = null) {
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        start(context, intent, title, pkg)
    }

    /** Shares the file at [path] (with [text] beside it) through the system chooser, or to app [pkg]. */
    @JvmStatic
    @JvmOverloads
    fun shareFile(context: Context, path: String, text: String, title: String, pkg: String? = null) {
        val uri = FileProvider.getUriForFile(context, context.packageName + ".fileProvider", File(path))
        val intent = Intent(Intent.ACTION_SEND).setType(context.contentResolver.getType(uri) ?: "*/*")
            .putExtra(Intent.EXTRA_STREAM, uri).putExtra(Intent.EXTRA_TEXT, text)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        start(context, intent, title, pkg)
    }

    private fun start(context: Context, intent: Intent, title: String, pkg: String?) {
        val target = if (pkg != null) intent.setPackage(pkg) else Intent.createChooser(intent, title)
        context.startActivity(target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
