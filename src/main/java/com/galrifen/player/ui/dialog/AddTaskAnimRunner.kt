/*
 * Deferred action that passes the activity's root decor view and the transition view to the
 * add-task animation callback; nothing runs if the animation or its callback is null.
 */
package com.galrifen.player.ui.dialog

import android.app.Activity
import android.view.ViewGroup
import com.galrifen.player.ui.widget.TransitionAnimView

internal class AddTaskAnimRunner(
    private val owner: AddTaskDialog,
    private val activity: Activity,
    private val animView: TransitionAnimView
) : () -> Unit {
    override fun invoke() {
        owner.addTaskAnim?.viewAddedCallback?.invoke(activity.window.decorView as ViewGroup, animView)
    }
}
