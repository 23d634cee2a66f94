/*
 * Names a site by URL. The transient icon is skipped by Java serialization and is null after
 * reading.
 */
package com.galrifen.pl.ui.model

import android.graphics.Bitmap
import java.io.Serializable

data class SiteInfo(
    var name: String,
    var url: String,
    @Transient var icon: Bitmap? = null
) : Serializable
