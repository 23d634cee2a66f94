/*
 * Posts a delayed runnable on a view each time the owner resumes and withdraws it on stop, so the
 * delay starts again on the next resume. The BooleanRefs are shared with the caller, and the
 * observer removes itself once haveInvoked is true or the owner is destroyed.
 */
package com.galrifen.player.utils.ext

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import kotlin.jvm.internal.Ref

class PostDelayedObserver(
    private val view: View,
    private val haveInvoked: Ref.BooleanRef,
    private val runnable: Runnable,
    private val lifecycleOwner: LifecycleOwner,
    private val posted: Ref.BooleanRef,
    private val delay: Long
) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_RESUME -> {
                // Once haveInvoked is true, any pending post is removed and the observer stops
                // listening, so the runnable is not posted again.
                if (haveInvoked.element) {
                    view.removeCallbacks(runnable)
                    lifecycleOwner.lifecycle.removeObserver(this)
                } else {
                    // posted stops repeated ON_RESUME events from queuing the runnable twice.
                    if (!posted.element) {
                        view.postDelayed(runnable, delay)
                        posted.element = true
                    }
                }
            }

            Lifecycle.Event.ON_DESTROY -> {
                view.removeCallbacks(runnable)
                lifecycleOwner.lifecycle.removeObserver(this)
            }

            // Resetting posted makes the next resume post again with the full delay; time spent
            // before the stop does not count.
            Lifecycle.Event.ON_STOP -> {
                view.removeCallbacks(runnable)
                posted.element = false
            }

            else -> {
            }
        }
    }
}
