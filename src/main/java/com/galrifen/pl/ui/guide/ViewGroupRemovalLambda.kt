/*
 * A callable that, when invoked, shows the guide's first step in the held view group.
 */
package com.galrifen.pl.ui.guide

import android.view.ViewGroup

class ViewGroupRemovalLambda(private val viewGroup: ViewGroup) : Function0<Unit> {
    override fun invoke(): Unit {
        GuideManager.showFirstStep(viewGroup)
    }
}
