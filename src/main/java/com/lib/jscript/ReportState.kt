/*
 * Tracks which reporting steps have already happened for one run, as one-shot flags plus a source
 * map. Each mark method sets its flag and returns the value the flag had before, so the first call
 * after reset returns false and later calls return true. A caller can use that result to act only
 * once per step.
 */
package com.lib.jscript

class ReportState : JsConfig {
    var ready: Boolean = false
    var launched: Boolean = false
    var ended: Boolean = false
    var checked: Boolean = false
    var requested: Boolean = false
    var supported: Boolean = false
    var videoStarted: Boolean = false
    var videoEnded: Boolean = false
    var supportEnded: Boolean = false
    var scriptEnded: Boolean = false

    override fun reset(): Boolean {
        ready = false
        launched = false
        ended = false
        checked = false
        requested = false
        supported = false
        scriptEnded = false
        videoEnded = false
        supportEnded = false
        videoStarted = false
        // Every step flag is cleared first, so after reset ready is the only flag left true, and
        // the method always returns false.
        ready = true
        return false
    }

    override fun markEnded(): Boolean {
        // also hands back the old value before its block stores true: with ended false the call
        // returns false and leaves ended true, and a second call returns true.
        return ended.also { ended = true }
    }

    override fun markSupported(): Boolean {
        return supported.also { supported = true }
    }

    override fun markScriptEnded(): Boolean {
        return scriptEnded.also { scriptEnded = true }
    }

    /**
     * Extra key/value pairs for reports; empty until a caller assigns a map.
     */
    override var source: Map<String, String> = emptyMap()

    override fun markLaunched(): Boolean {
        return launched.also { launched = true }
    }

    override fun markSupportEnded(): Boolean {
        return supportEnded.also { supportEnded = true }
    }

    override fun markVideoEnded(): Boolean {
        return videoEnded.also { videoEnded = true }
    }

    override fun markVideoStarted(): Boolean {
        return videoStarted.also { videoStarted = true }
    }

    override fun markRequested(): Boolean {
        return requested.also { requested = true }
    }

    override fun markChecked(): Boolean {
        return checked.also { checked = true }
    }
}
