/*
 * Builds a bottom sheet list from a Builder that holds the items, an optional title, a height cap,
 * expandability and a click callback. initView wires the Adapter to the builder's list. Each click
 * is forwarded to Builder.onItemClick with the dialog, position and item, and the dialog then
 * dismisses unless dismissOnClick is false. The adapter shares the builder's list, so callers
 * change items in place and then call updateView or updateItem to redraw.
 */
package com.galrifen.au.player.ui.dialog

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.veltetor.videoplaymd.R
import com.galrifen.pl.base.dialog.BaseBottomDialog

class BottomListDialog(val builder: Builder) : BaseBottomDialog(builder.context) {

    lateinit var adapter: Adapter

    private fun initTitle(title: String) {
        if (TextUtils.isEmpty(title)) {
            findViewById<TextView>(R.id.abn)!!.visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.abn)!!.text = title
            findViewById<TextView>(R.id.abn)!!.visibility = View.VISIBLE
        }
        // R.id.i8 is hidden whenever initTitle runs, whether the title is empty or not.
        findViewById<View>(R.id.i8)!!.visibility = View.GONE
    }

    override fun canExpanded(): Boolean {
        return builder.expandable
    }

    /**
     * The cap applies only when maxVisibleCount > 0 and items exceed it. The height is b.dpToPx(60)
     * times maxVisibleCount, truncated by toInt, so fractional counts like 2.5 are allowed.
     */
    override fun getHeight(): Int {
        // With maxVisibleCount 2.5, five items hit the cap while two items keep the base height.
        return if (builder.maxVisibleCount > 0 && builder.items.size > builder.maxVisibleCount){
            (b.dpToPx(60) * builder.maxVisibleCount).toInt()
        }else super.getHeight()
    }

    override fun getLayoutId(): Int {
        return R.layout.cg
    }

    override fun initView(savedInstanceState: Bundle?) {
        // The adapter is created only here, so calling updateView or updateItem before initView
        // throws on the unset lateinit field.
        findViewById<RecyclerView>(R.id.zu)!!.layoutManager = LinearLayoutManager(context)
        adapter = Adapter(builder.items)
        findViewById<RecyclerView>(R.id.zu)!!.adapter = adapter
        adapter.setOnItemClickListener { adapter, view, position ->
            builder.onItemClick(this, position, builder.items[position])
            // The callback runs before dismissal and receives the dialog itself.
            if (builder.dismissOnClick) {
                dismiss()
            }
        }
        // A null title skips initTitle and leaves the title views as the layout declares them.
        builder.title?.let { initTitle(it) }
        super.initView(savedInstanceState)
    }

    fun updateView() {
        adapter.notifyDataSetChanged()
    }

    fun updateItem(position: Int) {
        adapter.notifyItemChanged(position)
    }


    class Builder(var context: Context) {

        @JvmField
        var items: List<Item> = ArrayList()
        var title: String? = null
        /**
         * Zero or less means no height cap.
         */
        var maxVisibleCount:Float = 0f
        var expandable:Boolean = false

        var dismissOnClick: Boolean = true

        @JvmField
        var onItemClick: (BottomListDialog, Int, Item) -> Unit = { _, _, _ -> }

        fun setItems(listItem: List<Item>): Builder {
            this.items = listItem
            return this
        }

        fun setOnItemClick(onItemClick: (BottomListDialog, Int, Item) -> Unit): Builder {
            this.onItemClick = onItemClick
            return this
        }

    }

    class Item(
        var iconRes: Int = 0,
        var content: String = "",
        var subtitle: String? = null,
        var textColor: Int? = null,
        var showBadge: Boolean = false,
        var enabled: Boolean = true
    ) {
        var key: String = ""
            get() = if (TextUtils.isEmpty(field)) iconRes.toString() + content else field
    }

    class Adapter(list: List<Item>) :
        BaseQuickAdapter<Item, BaseViewHolder>(R.layout.fr, list) {

        override fun convert(holder: BaseViewHolder?, item: Item?) {
            holder?.setText(R.id.a8q, item!!.content)
            // Disabled items are only drawn at 30% opacity; the click listener does not check
            // enabled.
            holder?.itemView?.alpha = if (item!!.enabled) 1f else 0.3f
            // A subtitle replaces the icon: the icon is hidden and the subtitle shown, tinted with
            // textColor when set. Without a subtitle, the icon is shown and the subtitle hidden.
            if (!item!!.subtitle.isNullOrEmpty()) {
                holder?.setGone(R.id.mp, false)
                holder?.setGone(R.id.a5w, true)
                holder?.setText(R.id.a5w, item.subtitle)
                item.textColor?.let { color ->
                    holder?.setTextColor(R.id.a5w, color)
                }
                holder?.setText(R.id.a5w, item.subtitle)
            } else {
                holder?.setImageResource(R.id.mp, item.iconRes)
                holder?.setGone(R.id.a5w, false)
                holder?.setGone(R.id.mp, true)
            }
            // The badge view's visibility follows showBadge on every bind.
            holder?.setGone(R.id.a_v, item.showBadge)
        }
    }

}
