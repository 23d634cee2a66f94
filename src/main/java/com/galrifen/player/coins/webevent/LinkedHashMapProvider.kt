/*
 * A function object that returns a new, empty, insertion-ordered LinkedHashMap on each call,
 * shared through one companion instance.
 */
package com.galrifen.player.coins.webevent

class LinkedHashMapProvider: () -> MutableMap<String, String> {
    companion object {
        val instance = LinkedHashMapProvider()
    }

    override fun invoke(): MutableMap<String, String> {
        return LinkedHashMap()
    }
}
