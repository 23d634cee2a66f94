/*
 * Callback given a status code; on 0 it shows the add-task dialog through b, passing the given
 * CheckResult with the title, URL, context and extra fields held by the parent AddTaskCoroutine.
 */
package com.galrifen.player.utils.ext

import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.galrifen.dl.publish.CheckResult

class SaveTaskCallback(
    private val parent: AddTaskCoroutine,
    private val task: CheckResult
) : (Int) -> Unit {
    override fun invoke(p1: Int) {
        if (p1 == 0) {
            with(parent) {
                b.showAddTaskDialog(
                    title,
                    sourceUrl,
                    this@SaveTaskCallback.task,
                    context,
                    extra1,
                    extra2,
                    extra3,
                    extra4,
                    item,
                    dialogInfo
                )
            }
        }
    }
}
