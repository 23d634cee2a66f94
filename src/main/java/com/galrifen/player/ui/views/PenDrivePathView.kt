/*
 * Shows a breadcrumb row for folders reached through DocumentFile, starting at a caller-given
 * root. initPathView seeds parentPath with the root and builds the binder. jumpChild appends a
 * folder as the caller descends, pop removes the deepest one, and clicking a crumb trims
 * everything after it. Each change republishes parentPath through the binder's live data, so its
 * order is the display order and its last entry is the highlighted current folder.
 */
package com.galrifen.player.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.documentfile.provider.DocumentFile
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lib.mvvm.recyclerviewbinding.RecyclerViewBinder
import com.veltetor.videoplaymd.R
import com.galrifen.skin.content.res.SkinResources

class PenDrivePathView : RecyclerView {
    lateinit var pathBinding: RecyclerViewBinder
    private var rootFolder: DocumentFile? = null
    /**
     * Index 0 holds the root. Neither pop nor a crumb click removes that first entry, so the list
     * never drops below one entry through them.
     */
    val parentPath = mutableListOf<DocumentFile>()
    private val positionMap = mutableMapOf<DocumentFile, Int>()
    private var rootName = "root"


    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr)


    fun initPathView(
        lifecycleOwner: LifecycleOwner,
        rootName: String,
        rootFolder: DocumentFile,
        onItemClick: (fileItem: DocumentFile) -> Unit
    ) {
        parentPath.add(rootFolder)
        this.rootFolder = rootFolder
        this.rootName = rootName


        pathBinding = RecyclerViewBinder.Builder().run {
            recyclerView = this@PenDrivePathView
            register<Any>(
                R.layout.au,
                null,
                object : RecyclerViewBinder.ItemDataBinder<Any> {
                    override fun bind(
                        parent: RecyclerView,
                        holder: RecyclerViewBinder.ItemHolder,
                        iteredItem: Any,
                        position: Int
                    ) {
                        iteredItem as DocumentFile
                        val pathName = holder.getView<TextView>(R.id.a5w)
                        // The root crumb shows rootName instead of the document's own name. A
                        // folder whose name is null gets a fixed placeholder.
                        pathName.text =
                            if (position == 0) "$rootName >" else "${iteredItem.name ?: "no_name_folder"} >"

                        val textColor =
                            if (position == parentPath.size - 1) R.color.colorPrimary else R.color.textColorPrimaryDark
                        pathName.setTextColor(SkinResources.getColor(context, textColor))
                    }
                },
                null
            )
            itemClickListener = object : RecyclerViewBinder.OnItemClickListener<Any> {
                override fun onItemClick(view: View?, iteredItem: Any, position: Int) {
                    iteredItem as DocumentFile
                    // The caller is notified first, while parentPath still holds the deeper
                    // folders.
                    onItemClick(iteredItem)
                    // drop every folder deeper than the clicked one
                    val notNeed = parentPath.subList(position + 1, parentPath.size).toMutableList()
                    parentPath.removeAll(notNeed)
                    pathBinding.liveData.value = parentPath
                }
            }

            setLifeCycleOwner(lifecycleOwner)
            build()
        }
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        pathBinding.liveData.value = parentPath
    }

    /**
     * Appends without checking that the folder lies under the current one. The post defers the
     * scroll until after this call, so the new last crumb is brought into view.
     */
    fun jumpChild(childFolder: DocumentFile) {
        parentPath.add(childFolder)
        pathBinding.liveData.value = parentPath
        post {
            layoutManager?.scrollToPosition(parentPath.size - 1)
        }

    }

    /**
     * At the root this returns the root document's own name, not rootName. A null name also gives
     * an empty string.
     */
    fun lastPathName(): String {
        return if (parentPath.size > 0) {
            parentPath.last().name ?: ""
        } else {
            ""
        }
    }

    fun pop() {
        // The root entry is never removed. Unlike jumpChild, no scroll is requested here.
        if (parentPath.size > 1) {
            parentPath.removeLast()
            pathBinding.liveData.value = parentPath
        }
    }
}
