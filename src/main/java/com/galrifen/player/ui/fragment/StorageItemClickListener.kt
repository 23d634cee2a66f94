/*
 * Click listener that stores the chosen storage's rootPath in the owner's changePath before
 * opening the file selection for that storage.
 */
package com.galrifen.player.ui.fragment

import android.view.View
import com.galrifen.player.bean.ui.Storage

class StorageItemClickListener(
    private val owner: StorageFragment,
    private val item: Storage,
) : View.OnClickListener {
    override fun onClick(view: View?) {
        owner.changePath = item.rootPath
        owner.openFileSelectedFragment(item)
    }

}
