/*
 * Shows a folder path as a horizontal row of clickable crumbs, from the highest accepted ancestor
 * down to the current folder. initPathView must run first: it builds the RecyclerViewBinder that
 * renders each UiFileItem as "name >" and passes clicks to the caller. updateCurPath then walks
 * from the given folder up through its parents and collects them into parentPath. It publishes
 * them root-first through the binder's live data and scrolls to the end. The caller's filterName
 * decides each crumb's text, and the optional filter decides where the upward walk stops.
 */
package com.galrifen.player.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lib.mvvm.recyclerviewbinding.RecyclerViewBinder
import com.veltetor.videoplaymd.R
import com.galrifen.player.bean.ui.UiFileItem
import com.galrifen.skin.content.res.SkinResources
import java.io.File

class PathView :RecyclerView{
    private lateinit var pathBinding: RecyclerViewBinder
    /**
     * Filled by updateCurPath in walk order: index 0 is the current folder and later entries are
     * its ancestors. The adapter receives a reversed view of this list.
     */
    val parentPath = mutableListOf<UiFileItem>()
    /**
     * Paths that do not exist or are not directories add nothing, so the walk just moves on to the
     * parent.
     */
    private fun addFolder(list:MutableList<UiFileItem>, path:String) {
        val file = File(path)
        if (!file.exists() || !file.isDirectory)
            return
        val fileItem = UiFileItem(file.absolutePath, file.name, file.lastModified(),0, 0)
        list.add(fileItem)

    }
    class ItemClickListener<T>(private val onItemClick: (fileItem : UiFileItem)->Unit) :
        RecyclerViewBinder.OnItemClickListener<Any> {
        override fun onItemClick(view: View, iteredItem: Any, position: Int) {
            // Any item that is not a UiFileItem throws a ClassCastException here.
            val fileItem = iteredItem as UiFileItem
            onItemClick(fileItem)

        }
    }
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {

    }
    /**
     * Must be called before updateCurPath, which reads the lateinit pathBinding.
     */
    fun initPathView(lifecycleOwner:LifecycleOwner,
                     filterName:((fileItem: UiFileItem)-> String),
                     onItemClick: (fileItem : UiFileItem)->Unit
    ){
        pathBinding =  RecyclerViewBinder.Builder().run {
            recyclerView = this@PathView
            register<Any>(R.layout.au, null,
                object : RecyclerViewBinder.ItemDataBinder<Any> {
                    override fun bind(parent: RecyclerView, holder: RecyclerViewBinder.ItemHolder, iteredItem: Any, position: Int) {
                        val fileItem = iteredItem as UiFileItem
                        val pathName = (holder as RecyclerViewBinder.BinderViewHolder).getView<TextView>(R.id.a5w)
                        pathName.text = "${filterName(fileItem)} >"

                        // the last (current) folder is highlighted
                        val textColor = if(position==parentPath.size-1)R.color.colorPrimary else R.color.textColorPrimaryDark
                        pathName.setTextColor(SkinResources.getColor(context,textColor))
                    }
                }, null
            )
            itemClickListener = ItemClickListener<Any>(onItemClick)

            owner = lifecycleOwner
            build()
        }
        layoutManager = LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false)
    }

    fun lastPathName():String{
        return if(parentPath.size>0){
            parentPath.last().name
        }else{
            ""
        }
    }
    fun updateCurPath(path:String, filter: ((String) -> Boolean)? = null){
        curPath = path
        // Example: for /a/b/c with a filter that accepts paths starting with /a/b, the walk adds c
        // and b and stops at /a, so the crumbs read b > c >.
        parentPath.clear()
        var file: File? = File(curPath)
        // walk up from the current folder while the filter accepts the folder
        while (file != null && file.exists() && file.canRead()) {
            if (filter != null && !filter(file.absolutePath)) {
                break
            }
            addFolder(parentPath, file.absolutePath)
            file = file.parentFile
        }
        pathBinding.liveData.value = parentPath.asReversed()
        // Posted so the scroll is requested after this call returns, keeping the current folder,
        // the rightmost crumb, in view.
        post {
            layoutManager?.scrollToPosition((parentPath.size-1))
        }
    }

    private var curPath = ""


}
