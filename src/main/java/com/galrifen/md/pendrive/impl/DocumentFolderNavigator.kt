/*
 * Keeps the folder path on a removable drive as a stack whose bottom is the root folder, so each
 * folder's parent is the entry below it. enterFolder pushes a child only after finding it among
 * the current top's children; back and backTo pop entries. Each change notifies two listener sets:
 * folder listeners receive the new top, and navigation callbacks receive either the entered folder
 * or the folders that were popped.
 */
package com.galrifen.md.pendrive.impl

import androidx.documentfile.provider.DocumentFile
import com.galrifen.md.pendrive.PendriveStorage
import java.util.Stack

/**
 * 用文件夹栈维护DocumentFile的parent
 */
class DocumentFolderNavigator(private val rootFolder: DocumentFile) : PendriveStorage {
    /**
     * Never empty: init pushes the root, and neither back nor backTo pops it, so peek in
     * getCurrentFolder does not throw.
     */
    private val folderStack = Stack<DocumentFile>()
    private val folderListeners = mutableListOf<(DocumentFile) -> Unit>()
    private val navigationListeners = mutableListOf<PendriveStorage.Callback>()

    init {
        folderStack.push(rootFolder)
    }

    /**
     * 返回上一级文件夹，已在根目录时返回false
     */
    override fun back(): Boolean {
        // A size of 1 means only the root remains, so nothing is popped.
        return if (folderStack.size <= 1) {
            false
        } else {
            val documentFile = folderStack.pop()
            notifyFolderListeners()
            navigationListeners.forEach {
                // Callbacks receive the folder just left as a one-element list, after the folder
                // listeners have already seen the new top.
                it.onFilesLoaded(listOf(documentFile))
            }
            true
        }
    }

    override fun setOnMountListener(listener: (DocumentFile) -> Unit) {
        folderListeners += listener
    }

    override fun getCurrentFolder(): DocumentFile {
        return folderStack.peek()
    }

    override fun addListener(listener: PendriveStorage.Callback) {
        navigationListeners.add(listener)
    }

    /**
     * 进入当前文件夹下的子文件夹，找不到该子文件夹时返回false
     */
    override fun enterFolder(childFolder: DocumentFile): Boolean {
        // Matches by uri against every child of the current top, so a folder from another level is
        // refused and the stack is left unchanged.
        if (folderStack.peek().listFiles().find { it.uri == childFolder.uri } == null) {
            return false
        } else {
            folderStack.push(childFolder)
            navigationListeners.forEach {
                it.onFileChanged(childFolder)
            }
            notifyFolderListeners()
            return true
        }
    }

    /**
     * 回退到栈中的指定文件夹，栈中没有该文件夹时返回false
     */
    override fun backTo(parentFolder: DocumentFile): Boolean {
        // Searches from the bottom of the stack, so if the same uri appears twice, the lowest
        // entry is used.
        val index = folderStack.indexOfFirst {
            it.uri == parentFolder.uri
        }
        return if (index < 0) {
            false
        } else {
            val removedFolder = arrayListOf<DocumentFile>()
            // Pops everything above the match. With stack [root, a, b, c] and parentFolder a,
            // index is 1 and 4 - 1 - 1 = 2 pops remove c and then b, leaving a on top. Matching
            // the root keeps only the root.
            for (i in 0 until (folderStack.size - index - 1)) {
                removedFolder += folderStack.pop()
            }
            navigationListeners.forEach {
                it.onFilesLoaded(removedFolder)
            }
            notifyFolderListeners()
            true
        }
    }

    override fun getRootFolder(): DocumentFile {
        return rootFolder
    }

    private fun notifyFolderListeners() {
        // getCurrentFolder returns the top of the stack, so listeners get the folder now being
        // shown.
        val currentFolder = getCurrentFolder()
        folderListeners.forEach { it(currentFolder) }
    }
}
