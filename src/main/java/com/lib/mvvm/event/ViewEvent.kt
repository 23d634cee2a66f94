/*
 * Pairs an event name with the listener that receives it.
 */
package com.lib.mvvm.event

class ViewEvent(
    val mEvent: String,
    val mViewEventListener: ViewEventListener
) {

}
