/*
 * Binds BaseItem entries as language rows. Each row shows a name, a select icon, and a progress
 * bar that is visible while the plugin loader reports the entry's url as loading. The list is kept
 * in a companion field, so every instance shares it, and building a new adapter replaces it. Row
 * clicks go to LanguageItemClickListener with the holder.
 */
package com.galrifen.player.ui.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.veltetor.videoplaymd.R
import com.galrifen.player.plugin.PluginPresenter
import com.galrifen.player.base.BaseItem

open class SelectorLanguageAdapter(list: List<BaseItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * This is exposed to Java as a plain field. getOnVideoFileListener and setOnVideoFileListener
     * read and write this same value.
     */
    @JvmField
    var iLanguageChange: LanguageChangeListener? = null

    init {
    mList = list
}

    override fun getItemCount() = mList?.size ?: 0

    /**
     * There is only one view type, so onBindViewHolder always takes branch 0 and every holder is a
     * LanguageHolder.
     */
    override fun getItemViewType(position: Int) = 0

    fun getOnVideoFileListener(): LanguageChangeListener? = iLanguageChange

    fun setOnVideoFileListener(iLanguageChange: LanguageChangeListener?) {
        this.iLanguageChange = iLanguageChange
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    when (getItemViewType(position)) {
        0 -> {
            // The mutable companion var cannot be smart-cast, so it is copied to a local. The null
            // and bounds checks then protect that local.
            val list = mList
            if (list != null && list.size > position && !list.isEmpty() && position >= 0) {
                val mHolder = holder as LanguageHolder
                val item = list[position]
                mHolder.title.text = item.name

                val url = item.url
                if (url != null) {
                    val pluginPresenter = PluginPresenter.getInstance(mHolder.itemView.context, "language")
                    pluginPresenter.pluginLoader
                }

                // Every bound row is reset to a transparent background, a hidden extra icon and a
                // visible select icon, so recycled views carry over no earlier state.
                mHolder.itemView.setBackgroundColor(Color.TRANSPARENT)
                mHolder.extraIcon.visibility = View.GONE
                mHolder.selectIcon.visibility = View.VISIBLE

                if (url != null) {
                    val pluginPresenter = PluginPresenter.getInstance(mHolder.itemView.context, "language")
                    val handler = pluginPresenter.pluginLoader
                    mHolder.progressBar.visibility = when {
                        handler.isModuleLoading(url, 2) -> View.VISIBLE
                        else -> View.GONE
                    }
                } else {
                    mHolder.progressBar.visibility = View.GONE
                }

                when {
                    // The select icon gets both the isSelected flag and a matching drawable; a
                    // selected item shows R.drawable.tk.
                    item.selected -> {
                        mHolder.selectIcon.isSelected = true
                        mHolder.selectIcon.setImageResource(R.drawable.tk)
                    }
                    else -> {
                        mHolder.selectIcon.isSelected = false
                        mHolder.selectIcon.setImageResource(R.drawable.tn)
                    }
                }
            }
        }
    }
}

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.g6, parent, false)
        return LanguageHolder( view)
    }

    inner class LanguageHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title = view.findViewById<TextView>(R.id.a6b)
        val selectIcon = view.findViewById<ImageView>(R.id.mh)
        val progressBar = view.findViewById<ProgressBar>(R.id.xo)
        val extraIcon = view.findViewById<ImageView>(R.id.p8)
        init {
            view.setOnClickListener(LanguageItemClickListener(this))
        }
    }

    companion object {
        @JvmField
        var mList: List<BaseItem>? = null
    }
}
