/*
 * Binds suggestion strings into rows and highlights the current search key in each one. Setting
 * searchKey rebinds every row. The match ignores case under the default locale, while
 * highlightKeyword receives the original item and key.
 */
package com.galrifen.player.search.adapter

import android.content.Context
import android.text.TextUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.veltetor.videoplaymd.R
import com.galrifen.bs.AppGlobals
import com.galrifen.player.common.init.CommonUtils
import com.galrifen.skin.content.res.SkinResources
import java.util.Locale

class SearchSuggestionAdapter(context: Context) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.gb) {

    var searchKey: String? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    init {
        CommonUtils.setHighlightColor(SkinResources.getColor(AppGlobals.context, R.color.colorPrimary))
    }

    override fun convert(helper: BaseViewHolder, item: String) {
        // Example: key "ab" and item "Cabin" match, so the highlighted text is shown; an empty
        // item shows as an empty string.
        val text = if (!TextUtils.isEmpty(searchKey) &&
            item.lowercase(Locale.getDefault())
                .contains(searchKey!!.lowercase(Locale.getDefault()))
        ) {
            CommonUtils.highlightKeyword(item, searchKey!!)
        } else if (TextUtils.isEmpty(item)) ""
        else item
        helper.setText(R.id.abn, text)
    }
}
