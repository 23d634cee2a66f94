package com.galrifen.pl.base.utils

/**
 * The order random mode plays items in: dataIds in queue order, shuffledIds in play order.
 */
class RandomPlayList {
    var dataIds: MutableList<Long>? = null
    var shuffledIds: MutableList<Long>? = null

    fun initRandomPlayList(ids: List<Long>) {
        dataIds = ids.toMutableList()
        shuffledIds = ids.shuffled().toMutableList()
    }

    // nextId is played right after currentId; an unknown currentId puts it first.
    fun addToRandomPlayList(currentId: Long, nextId: Long) {
        val data = dataIds ?: mutableListOf<Long>().also { dataIds = it }
        val shuffled = shuffledIds ?: mutableListOf<Long>().also { shuffledIds = it }
        if (!data.contains(nextId)) data.add(nextId)
        shuffled.remove(nextId)
        shuffled.add(shuffled.indexOf(currentId) + 1, nextId)
    }

    // After the last id the order starts again; an unknown id gives the first.
    fun getNextPlayId(currentId: Long): Long {
        val shuffled = shuffledIds
        if (shuffled.isNullOrEmpty()) return currentId
        return shuffled[(shuffled.indexOf(currentId) + 1) % shuffled.size]
    }

    /** The id before currentId in the shuffled order, wrapping round; currentId when there is no order. */
    fun getPrevious(currentId: Int): Long {
        val id = currentId.toLong()
        val shuffled = shuffledIds
        if (shuffled.isNullOrEmpty()) return id
        val index = shuffled.indexOf(id)
        return shuffled[(if (index <= 0) shuffled.size else index) - 1]
    }
}
