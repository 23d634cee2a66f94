/*
 * Exception carrying an integer error code. Its toString adds the message and the cause's full
 * stack trace, or the text null when there is no cause.
 */
package com.veltetor.videoplaymd.dynamicloader

import java.io.PrintWriter
import java.io.StringWriter

class SplitInstallException(val errorCode: Int, message: String = "", cause: Throwable? = null) :
    Exception(message, cause) {

    override fun toString(): String {
        return "SplitInstallException code:" + errorCode + ", message:" + message + ", cause:" +
                (cause?.let {
                    val sw = StringWriter()
                    val pw = PrintWriter(sw)
                    it.printStackTrace(pw)
                    pw.flush()
                    sw.toString()
                })
    }
}
