package com.galrifen.ad.mediator.util

/**
 * Marks a stat map as a reset event for the given object.
 */
internal class ResetMapAction(private val value: Int) : (MutableMap<String, String>) -> Unit {
    /**
     * Any existing act and object keys are overwritten. The value is stored as decimal text, e.g.
     * 7 becomes "7".
     */
    override fun invoke(map: MutableMap<String, String>) {
        map["act"] = "reset"
        map["object"] = value.toString()
    }
}
