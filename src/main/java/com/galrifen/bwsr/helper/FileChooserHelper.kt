package com.galrifen.bwsr.helper

import android.net.Uri
import android.webkit.ValueCallback

/**
 * Holds the page's pending file-chooser callback until the picker's result comes back to BrowserFragment.
 */
object FileChooserHelper {
    const val REQUEST_CODE = 2736

    var filePathCallback: ValueCallback<Array<Uri>>? = null
}
