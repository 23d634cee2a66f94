/*
 * Supplies a text made of a fixed prefix followed by the app's version name, which is read once
 * when the provider is constructed.
 */
package com.galrifen.recg

import android.content.Context
import android.content.pm.PackageManager
import com.galrifen.recg.publish.TextSupplier

internal class AppVersionProvider(context: Context) : TextSupplier {

    private val versionName =
        try {
            context.packageManager.getPackageInfo(context.packageName, 0)?.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            // On a failed lookup the field is null, and the template in getText then appends
            // "null" to the prefix.
            null
        }

    override fun getText() = "____signature$versionName"
}
