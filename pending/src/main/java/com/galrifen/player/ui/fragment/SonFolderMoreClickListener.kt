/*
 * Click listener that passes the UiSonFolder captured at creation to the owner's folderMore and
 * ignores the clicked view.
 */
package com.galrifen.player.ui.fragment

import android.view.View
import com.galrifen.player.bean.ui.UiSonFolder

class SonFolderMoreClickListener(
    private val ownerRef: SonFolderFragment.FolderItemBinder,
    private val data: UiSonFolder,
) : View.OnClickListener {
    override fun onClick(view: View?) {
        ownerRef.owner.folderMore(data)
    }

}
