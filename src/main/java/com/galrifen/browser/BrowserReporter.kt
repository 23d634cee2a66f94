/*
 * Sends browser analytics events through PublishHostLocator and tags each with the shared refer
 * value. buildParams turns caller maps into string maps, with refer preset to "no_set" when unset.
 * Each report method adds its own keys, such as act and page_from, before passing the map to a
 * host builder for the event name and calling report.
 */
package com.galrifen.browser

import com.galrifen.feature.base.publish.PublishHostLocator

object BrowserReporter {
    val instance get() = this
    /**
     * Shared by every later report until reassigned, and read fresh on each build.
     */
    var refer: String? = null

    fun buildParams(params: Map<String, Any?>?): MutableMap<String, String> {
        val map = mutableMapOf<String, String>(
            "refer" to (refer ?: "no_set")
        )
        if (params.isNullOrEmpty().not()) {
            params?.forEach {
                // Caller keys are written after refer, so a "refer" entry in params overrides it;
                // null values become the string "null".
                map[it.key] = it.value.toString()
            }
        }
        return map
    }

    fun reportEvent(event: String, params: Map<String, Any?>?) {
        PublishHostLocator.getHostBuilder(event)
            .putAll(buildParams(params))
            .report()
    }

    fun reportAction(action: String, params: Map<String, Any?>?) {
        val eventParams = buildParams(params)
        // Set after buildParams, so it replaces any act key from params. reportEvent runs
        // buildParams again, which changes nothing here because every value is already a string.
        eventParams["act"] = action
        reportEvent("browser_event", eventParams)

    }

    fun reportClick(action: String, pageFrom: String, params: Map<String, Any?>?) {
        val eventParams = buildParams(params)
        eventParams["act"] = action
        eventParams["page_from"] = pageFrom
        // act and page_from override same-named params. The outer map restarts from refer, but
        // eventParams already contains refer, so its value wins.
        PublishHostLocator.getHostBuilder("browser_click")
            .putAll(
                mutableMapOf<String, String>(
                    "refer" to (refer ?: "no_set")
                ).apply {
                    eventParams.forEach {
                        put(it.key, it.value.toString())
                    }
                }
            )
            .report()
    }

    fun reportDialogClick(action: String, pageFrom: String, params: Map<String, Any?>?) {
        val eventParams = buildParams(params)
        eventParams["act"] = action
        eventParams["page_from"] = pageFrom
        PublishHostLocator.getHostBuilder("browser_dialog_click")
            .putAll(
                mutableMapOf<String, String>(
                    "refer" to (refer ?: "no_set")
                ).apply {
                    eventParams.forEach {
                        put(it.key, it.value.toString())
                    }
                }
            )
            .report()
    }

    fun reportPageView(page: String) {
        val eventParams = mutableMapOf<String, Any?>(
            "page" to page,
        )

        buildParams(null).let {
            it.forEach { (key, value) ->
                eventParams[key] = value
            }
        }
        // Carries only page and refer, sent under the browser_dialog_view event name.
        PublishHostLocator.getHostBuilder("browser_dialog_view")
            .putAll(
                mutableMapOf<String, String>(
                    "refer" to (refer ?: "no_set")
                ).apply {
                    eventParams.forEach {
                        put(it.key, it.value.toString())
                    }
                }
            )
            .report()
    }
}
