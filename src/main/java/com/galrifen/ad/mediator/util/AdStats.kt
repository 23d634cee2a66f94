/*
 * Turns mediator ad events into analytics events made with PublishHostLocator builders, and writes
 * a matching MediatorStat log line. Load reports (start, success, failure) go through logPull into
 * an "ad_mediator_pull" event keyed by placement, platform, unit and request id, with the time
 * elapsed since the given start. Per-ad interactions go through logAction into an
 * "ad_mediator_action" event that also copies fields from the AdObject and its request data. A
 * null AdRequest marks a mediator-level report, where the log line and the platform field read
 * "mediator" instead of a network name. The general-event and config-update reporters build their
 * own event names directly.
 */
package com.galrifen.ad.mediator.util

import com.galrifen.ad.mediator.MediatorSettings
import com.galrifen.ad.mediator.entity.AdPlacement
import com.galrifen.ad.mediator.entity.AdRequest
import com.galrifen.ad.mediator.publish.adobject.AdObject
import com.galrifen.feature.base.publish.PublishHostLocator

internal object AdStats {

    @JvmStatic
    fun reportClick(adObject: AdObject, placeId: String, adRequest: AdRequest, ver: String) {
        logAction("click", adObject, placeId, adRequest, ver)
    }

    @JvmStatic
    fun reportClose(adObject: AdObject, placeId: String, adRequest: AdRequest, ver: String) {
        logAction("close", adObject, placeId, adRequest, ver)
    }

    @JvmStatic
    @JvmOverloads
    fun reportFailure(
        placement: AdPlacement,
        adId: String,
        errMsg: Int,
        ver: String,
        requestId: String,
        startTime: Long,
        adRequest: AdRequest? = null
    ) {
        if (adRequest != null) {
            com.didiglobal.booster.instrument.c.logInfo(
                "MediatorStat",
                "fail -> id: ${placement.getId()}, type:${adRequest.getPlatform()}_${placement.getFormat()}, adId: ${adRequest.getUnitid()}"
            )
        } else {
            com.didiglobal.booster.instrument.c.logInfo(
                "MediatorStat",
                "fail -> id: ${placement.getId()}, type:mediator"
            )
        }
        logPull("fail", adRequest, placement, adId, errMsg, ver, requestId, startTime)
    }

    @JvmStatic
    fun reportSuccess(
        placement: AdPlacement, adId: String, ver: String,
        requestId: String, startTime: Long, adObjects: List<AdObject>?, adRequest: AdRequest? = null
    ) {
        if (adRequest != null) {
            com.didiglobal.booster.instrument.c.logInfo(
                "MediatorStat",
                "success -> id: ${placement.getId()}, type:${adRequest.getPlatform()}_${placement.getFormat()}, adId: ${adRequest.getUnitid()}"
            )
        } else {
            com.didiglobal.booster.instrument.c.logInfo(
                "MediatorStat",
                "success -> id: ${placement.getId()}, type:mediator"
            )
        }
        logPull(
            "suc", adRequest, placement, adId, 0, ver, requestId, startTime,
            adObjects
        )
    }

    @JvmStatic
    fun reportImpression(adObject: AdObject, placeId: String, adRequest: AdRequest, ver: String) {
        logAction("imp", adObject, placeId, adRequest, ver)
    }

    @JvmStatic
    fun reportStart(
        placement: AdPlacement,
        ver: String,
        requestId: String,
        adId: String,
        adRequest: AdRequest?
    ) {
        if (adRequest != null) {
            com.didiglobal.booster.instrument.c.logInfo(
                "MediatorStat",
                "start -> id: ${placement.getId()}, type:${adRequest.getPlatform()}_${placement.getFormat()}, adId: ${adRequest.getUnitid()}"
            )
        } else {
            com.didiglobal.booster.instrument.c.logInfo(
                "MediatorStat",
                "start -> id: ${placement.getId()}, type:mediator"
            )
        }
        // The start time passed here is the current time, so tm is only the few milliseconds until
        // logPull reads the clock again, which is usually "0".
        logPull(
            "start", adRequest, placement, adId, 0,
            ver, requestId, System.currentTimeMillis()
        )
    }

    @JvmStatic
    fun reportEvent(code: String, result: String, from: String, errMsg: String?) {
        val builder = PublishHostLocator.getHostBuilder(code)
            .put("result", result)
            .put("from", from)

        // The status key is added only when errMsg is non-null.
        if (errMsg != null) {
            builder.put("status", errMsg)
        }
        // The choice is made by substring, so any code containing "ad_native" takes setMode(5) in
        // debug mode, and every other case calls build().
        if (code.contains("ad_native") && MediatorSettings.debugMode) {
            builder.setMode(5)
        } else {
            builder.build()
        }
    }

    @JvmStatic
    fun reportConfigUpdate(result: String?, cver: String?, errcode: Int) {
        // errcode is sent as a string under "errmsg", so 0 becomes "0". result and cver may be
        // null and are put as they are.
        PublishHostLocator.getHostBuilder("ad_mediator_update_config")
            .put("result", result)
            .put("cver", cver)
            .put("errmsg", errcode.toString())
            .setMode(1)
    }

    /**
     * act names the interaction. The callers here pass "click", "close" or "imp".
     */
    private fun logAction(
        act: String,
        adObject: AdObject,
        placeId: String,
        request: AdRequest,
        ver: String
    ) {
        val builder = PublishHostLocator.getHostBuilder("ad_mediator_action")
            .put("act", act)
            .put("platform", adObject.getNetworkName())
            .put("format", adObject.getFormat())
            .put("dsp", adObject.getPlatform())
            .put("placeid", placeId)
            .put("unitid", request.getUnitid())
            .put("offer_pkg", adObject.getAdUnitId())
            .put("click", adObject.getAction())
            .put("cver", ver)
            .put("unique_id", adObject.getId())
        // An empty worth string is turned into null, so the worth key is left out instead of being
        // sent empty.
        request.getWorth()?.let {
            if (it.isNotEmpty()) it else null
        }?.let {
            builder.put("worth", it)
        }
        // The request-specific keys are added only when the ad carries request data. Its params
        // are copied key by key after the fixed keys.
        adObject.getRequest()?.let { data ->
            builder.put("req_id", data.unitId)
            builder.put("imp_id", null)
            builder.put("campaign_id", null)
            builder.put("creative_id", null)
            builder.put("creative_type", "0")
            data.params?.let {
                for ((key, value) in it) {
                    builder.put(key, value)
                }
            }
            // The playback keys are added only for clicks, and only inside this block, so a click
            // on an ad without request data gets none of them.
            if (act == "click") {
                builder.put("play_sec", "0")
                builder.put("is_played", false.toString())
                builder.put("isDownloadOk", false.toString())
                builder.put("play_scence", null)
            }
        }
        builder.build()
        com.didiglobal.booster.instrument.c.logInfo(
            "MediatorStat",
            "logAction -> $act, id: $placeId, type:${adObject.getNetworkName()}_${adObject.getFormat()}, uniqueId:${adObject.getId()}, adId: ${request.getUnitid()}"
        )
    }

    private fun logPull(
        act: String,
        adRequest: AdRequest?,
        placement: AdPlacement,
        transId: String?,
        errMsg: Int,
        cver: String,
        requestId: String?,
        startTime: Long,
        adObjects: List<AdObject>? = null
    ) {
        // tm is wall-clock elapsed time. For example, startTime 1000 and a current time of 1450
        // give "450".
        val time = System.currentTimeMillis() - startTime
        val builder = PublishHostLocator.getHostBuilder("ad_mediator_pull")
            .put("result", act)
            .put("platform", adRequest?.getPlatform() ?: "mediator")
            .put("format", placement.getFormat())
            .put("placeid", placement.getId())
            .put("unitid", transId)
            .put("errmsg", errMsg.toString())
            .put("cver", cver)
            .put("req_id", requestId)
            .put("tm", time.toString())
        adRequest?.getWorth()?.let {
            if (it.isNotEmpty()) it else null
        }?.let {
            builder.put("worth", it)
        }
        // Per-object fields are added only when a list is given, which happens only on success.
        // count is the list size, so 3 objects give "3".
        adObjects?.run {
            builder.put("count", size.toString())
            val impIdArray = ArrayList<String?>().also { list ->
                for (adObject in this) {
                    if (adObject.getRequest() != null) {
                        list.add(null)
                    }
                }
            }
            builder.put("imp_id", impIdArray.joinToString(","))

            // dsp lists each object's platform in list order, joined by commas, for example "a,b".
            val dspArray = ArrayList<String>().also { list ->
                for (adObject in this) {
                    list.add(adObject.getPlatform())
                }
            }
            builder.put("dsp", dspArray.joinToString(","))

            val campaignIdArray = ArrayList<String?>().also { list ->
                for (adObject in this) {
                    if (adObject.getRequest() != null) {
                        list.add(null)
                    }
                }
            }
            builder.put("campaign_id", campaignIdArray.joinToString(","))

            val creativeIdArray = ArrayList<String?>().also { list ->
                for (adObject in this) {
                    if (adObject.getRequest() != null) {
                        list.add(null)
                    }
                }
            }
            builder.put("creative_id", creativeIdArray.joinToString(","))
        }
        // In debug mode setMode(1) is called in place of build().
        if (!MediatorSettings.debugMode) {
            builder.build()
        } else {
            builder.setMode(1)
        }
    }
}
