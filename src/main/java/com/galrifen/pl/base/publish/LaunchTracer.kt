package com.galrifen.pl.base.publish

/** Marks steps of the player's start-up, when a host provides a tracer. */
interface LaunchTracer {
    fun trace(step: String, end: Boolean)
}
