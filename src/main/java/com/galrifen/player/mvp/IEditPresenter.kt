package com.galrifen.player.mvp

import android.content.Context
import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.galrifen.player.bean.ui.VideoListItem
import com.galrifen.player.ui.adapter.AdapterDataSource

/**
 * The edit screen's presenter: it builds the selectable list and acts on the selected items.
 */
interface IEditPresenter {
    var iSelectAdapter: AdapterDataSource<*>?

    fun getAdapter(editType: Int, dataList: List<Any>): BaseQuickAdapter<*, *>

    fun getLayoutMangager(editType: Int, context: Context): RecyclerView.LayoutManager

    fun selectOne(pos: Int)

    fun selectAll()

    fun deleteFile()

    fun deleteHistory()

    fun share()

    fun rename()

    fun collection()

    fun showFileInfo()

    fun getRealSize(): Int

    fun getSelectList(mapper: ((Any) -> Any?)?): List<*>

    fun isCanDeleteFile(): Boolean

    fun isLocalVideo(): Boolean

    fun getSingleSelectUIDateVideo(): VideoListItem?

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
}
