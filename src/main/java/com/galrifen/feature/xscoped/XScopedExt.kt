/*
 * Suspending helpers for launching and copying. The two launch overloads switch to the main
 * dispatcher before starting an IntentSender for a result through CommonUtils. copyFile runs the
 * stream copy on the IO dispatcher.
 */
package com.galrifen.feature.xscoped

import android.app.PendingIntent
import android.content.IntentSender
import androidx.fragment.app.FragmentActivity
import com.galrifen.base.utils.CommonUtils
import java.io.InputStream
import java.io.OutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun suspendLaunchCall(activity: FragmentActivity, intent: PendingIntent) =
    withContext(Dispatchers.Main) {
        // A PendingIntent is launched through the IntentSender it holds, the same path the
        // overload below takes.
        CommonUtils.startIntentSenderForResult(activity, intent.intentSender)
    }

suspend fun suspendLaunchCall(activity: FragmentActivity, intent: IntentSender) =
    withContext(Dispatchers.Main) {
        CommonUtils.startIntentSenderForResult(activity, intent)
    }

/**
 * Whatever the copy call returns becomes the result of this function.
 */
suspend fun copyFile(
    sourceInput: InputStream,
    destOutput: OutputStream,
    bufferSize: Int,
    progressCall: (Any) -> Unit
) = withContext(Dispatchers.IO) {
    // the coroutine scope is handed over so the copy can stop once it is no longer active
    CommonUtils.copyStreamWhileActive(this, sourceInput, destOutput, bufferSize, progressCall)
}
