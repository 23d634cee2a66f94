/*
 * List view contract fixed to UIFolder items, with no methods added.
 */
package com.galrifen.player.mvp.contract;

import com.galrifen.player.bean.ui.UIFolder;
import com.galrifen.player.mvp.ListView;

public interface FolderListView extends ListView<UIFolder> {
}
