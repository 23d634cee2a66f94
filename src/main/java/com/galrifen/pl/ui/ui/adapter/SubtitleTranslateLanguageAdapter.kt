/*
 * Shows translation languages in two titled sections of a RecyclerView. setData flattens the
 * commonly used and other lists into one list, putting a header marker string before each
 * non-empty section, then finds the row of the given language and refreshes the view. Each entry
 * maps to a view type, onCreateViewHolder inflates a language holder or a static header holder for
 * it, and onBindViewHolder binds only language rows, passing the selected index along.
 */
package com.galrifen.pl.ui.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.veltetor.videoplaymd.R
import com.galrifen.pl.ui.model.LanguageModel
import com.galrifen.pl.ui.ui.adapter.holder.EmptyHolder
import com.galrifen.pl.ui.ui.adapter.holder.SubtitleTranslateLanguageHolder
import com.galrifen.pl.ui.ui.listener.ItemActionListener

class SubtitleTranslateLanguageAdapter :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * This is an index into the flattened list with headers counted, not into either input list.
     */
    var selectedPosition: Int = 0
    private val dataList = ArrayList<Any>()
    /**
     * The listener is read only when a language holder is created, so it must be set before the
     * first layout to reach every row.
     */
    var onItemCLickListener: ItemActionListener<LanguageModel>? = null

    fun setData(
        commonlyUsedList: List<LanguageModel>,
        otherList: List<LanguageModel>,
        model: LanguageModel?
    ) {
        dataList.clear()
        if (commonlyUsedList.isNotEmpty()) {
            dataList.add("TYPE_COMMONLY_USED")
            dataList.addAll(commonlyUsedList)
        }
        if (otherList.isNotEmpty()) {
            dataList.add("TYPE_OTHER")
            dataList.addAll(otherList)
        }
        handleLocalSelectedLanguageModel(model)
        notifyDataSetChanged()
    }

    /**
     * Example: with lists [A, B] and [C, D, E], the flattened list is [TYPE_COMMONLY_USED, A, B,
     * TYPE_OTHER, C, D, E], and a model with C's languageCode gives selectedPosition 4. A null or
     * unmatched model leaves 0, which is the first header row whenever either list is non-empty.
     */
    private fun handleLocalSelectedLanguageModel(model: LanguageModel?) {
        selectedPosition = 0
        model ?: return
        val size = dataList.size
        for (i in 0 until size) {
            val item = dataList[i]
            if (item is LanguageModel && item.languageCode == model.languageCode) {
                selectedPosition = i
                break
            }
        }
    }

    override fun getItemCount() = dataList.size

    override fun getItemViewType(position: Int): Int {
        return when (val data = dataList[position]) {
            is LanguageModel -> TYPE_LANGUANGE_MODEL
            is String -> {
                // Any other string maps to TYPE_EMPTY and gets the g3 layout.
                if (data == "TYPE_COMMONLY_USED") TYPE_COMMONLY_USED
                else if (data == "TYPE_OTHER") TYPE_OTHER else TYPE_EMPTY
            }
            else -> TYPE_EMPTY
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            TYPE_LANGUANGE_MODEL -> {
                val data = dataList[position]
                (holder as SubtitleTranslateLanguageHolder).bind(data as LanguageModel, selectedPosition)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_LANGUANGE_MODEL -> SubtitleTranslateLanguageHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.ga, parent, false), onItemCLickListener
            )
            TYPE_COMMONLY_USED -> EmptyHolder(LayoutInflater.from(parent.context).inflate(R.layout.g2, parent, false))
            TYPE_OTHER -> EmptyHolder(LayoutInflater.from(parent.context).inflate(R.layout.g4, parent, false))
            else -> EmptyHolder(LayoutInflater.from(parent.context).inflate(R.layout.g3, parent, false))
        }
    }

    companion object {
        private const val TYPE_EMPTY = 1000
        private const val TYPE_LANGUANGE_MODEL = 1001
        private const val TYPE_COMMONLY_USED = 1002
        private const val TYPE_OTHER = 1003
    }
}
