/*
 * Stores RecyclablePage objects by id() for the ViewModel's lifetime. delete and onCleared recycle
 * what they remove, while poll returns the object unrecycled to the caller.
 */
package com.valvatec.base.ui

import androidx.lifecycle.ViewModel

import com.valvatec.page.base.RecyclablePage

import java.util.HashMap

/**
 * 按 id 保存共享数据，移除或清理时回收
 */
class ShareVM : ViewModel() {
    private val dataMap : HashMap<String, RecyclablePage> = HashMap()

    fun delete(data: RecyclablePage) {
        dataMap.remove(data.id())?.recycle()
    }

    fun delete(id: String) {
        dataMap.remove(id)?.recycle()
    }

    fun <Data : RecyclablePage> get(id: String) : Data? {
        val data = dataMap[id]
        // The cast is unchecked, so a wrong Data type fails only where the caller uses the result.
        return if(data == null) null else (data as Data)
    }

    fun has(id: String) = dataMap.containsKey(id)

    fun obtain(id: String) = dataMap[id]

    public override fun onCleared() {
        super.onCleared()
        val iterator = dataMap.iterator()
        while (iterator.hasNext()) {
            val value = iterator.next().value
            value.recycle()
            iterator.remove()
        }
    }

    fun <Data : RecyclablePage> poll(id: String) : Data? {
        val data = dataMap.remove(id)
        return if(data == null) null else (data as Data)
    }

    fun share(data: RecyclablePage) {
        // An existing entry with the same id is replaced without being recycled.
        dataMap[data.id()] = data
    }
}
