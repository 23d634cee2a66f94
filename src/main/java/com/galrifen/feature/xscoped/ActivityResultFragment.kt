/*
 * Launches activities for a result and routes each result back to its callback. Each launch takes
 * the next request code from a per-instance counter and stores the callback under that code in a
 * map shared by all instances. It then starts the Intent or IntentSender. When the result arrives,
 * the callback is taken out of the map and run with the result code and data.
 */
package com.galrifen.feature.xscoped

import android.content.Intent
import android.content.IntentSender
import androidx.fragment.app.Fragment
import com.galrifen.base.utils.CommonUtils

class ActivityResultFragment : Fragment() {

    companion object {
        private val mCallBackMap = mutableMapOf<Int, (Int, Intent?) -> Unit>()
    }

    private var lastRequestCode = 0x7ffffff

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        CommonUtils.logScopedInfo("onActivityResult requestCode = $requestCode resultCode = $resultCode  data = $data")
        synchronized(ActivityResultFragment::class.java) {
            // Removing the callback before running it means each request code fires at most once,
            // and a result whose code has no entry is ignored.
            mCallBackMap.remove(requestCode)?.let {
                it.invoke(resultCode, data)
            }
        }
    }

    @Synchronized
    fun startActivityForResult(
        intent: Intent,
        callbacks: (Int, Intent?) -> Unit
    ) {
        // The current counter value is used and the counter then advances, so the first request
        // uses 0x7ffffff and the next uses 0x7ffffff + 1.
        val requestCode = kotlin.run {
            lastRequestCode
        }.also {
            lastRequestCode++
        }
        mCallBackMap[requestCode] = callbacks
        startActivityForResult(intent, requestCode)
    }

    @Synchronized
    fun startActivityForResult(
        intent: IntentSender,
        callbacks: (Int, Intent?) -> Unit
    ) {
        val requestCode = kotlin.run {
            lastRequestCode
        }.also {
            lastRequestCode++
        }
        mCallBackMap[requestCode] = callbacks
        // 额外的参数 fillInIntent, flagsMask, flagsValues, extraFlags, options
        startIntentSenderForResult(intent, requestCode, null, 0, 0, 0, null)
    }
}
