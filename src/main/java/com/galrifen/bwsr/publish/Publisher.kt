package com.galrifen.bwsr.publish

import com.galrifen.bwsr.publish.operator.BookmarkOperator

object Publisher {

    /**
     * Shared mutable value that starts at 50.
     */
    var limit = 50

    /**
     * Each call returns a new operator.
     */
    fun createOperator(): BookmarkOperator = BookmarkOperator()

    sealed class Event {
        object Default : Event()
    }
}
