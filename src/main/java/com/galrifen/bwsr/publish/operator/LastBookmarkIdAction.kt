/*
 * A stateless suspending callable that returns BrowserDataHelper's latest bookmark id.
 */
package com.galrifen.bwsr.publish.operator

import com.galrifen.bwsr.helper.BrowserDataHelper

class LastBookmarkIdAction {
    suspend operator fun invoke() = BrowserDataHelper.getLatestBookmarkId()
}
