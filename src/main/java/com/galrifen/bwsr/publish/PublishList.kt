/*
 * Keeps menu items in insertion order and skips any item already present by equals. Iterating
 * walks that same list.
 */
package com.galrifen.bwsr.publish

class PublishList : BrowserMenuRegistry, Iterable<BrowserMenuItem> {

    val items: MutableList<BrowserMenuItem> = mutableListOf()

    override fun add(item: BrowserMenuItem) {
        if (!items.contains(item))
            items.add(item)
    }

    override fun iterator(): Iterator<BrowserMenuItem> =
        items.iterator()

}
