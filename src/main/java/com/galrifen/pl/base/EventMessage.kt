/*
 * An event with a name and up to two arguments taken from the varargs; any after the second are
 * dropped, and missing ones stay null.
 */
package com.galrifen.pl.base

class EventMessage(// 事件名称
    var eventName: String, vararg obj: Any?
) {
    // 第一个参数
    var firstArg: Any? = null

    // 第二个参数
    var secondArg: Any? = null

    //构造
    init {
        //初始化两个参数
        if (obj.isNotEmpty()) {
            firstArg = obj[0]
        }
        if (obj.size > 1) {
            secondArg = obj[1]
        }
    }
}
