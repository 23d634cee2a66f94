/*
 * Receives the adapter callbacks for one ad request, which carries its slot index and start time
 * in the parallel loader, and passes them on to stats and to the loader. A load result is reported
 * to AdStats and RequestStats before the callback gets the first loaded object, or null on error.
 * Some later ad events are also passed to the loader's adListener when one is set.
 */
package com.galrifen.ad.mediator.impl

import com.galrifen.ad.mediator.entity.AdRequest
import com.galrifen.ad.mediator.publish.adapter.AdAdapter.AdAdapterListener
import com.galrifen.ad.mediator.publish.adobject.AdObject
import com.galrifen.ad.mediator.util.AdStats
import com.galrifen.ad.mediator.util.RequestStats

/**
 * 监听各个广告的变化
 */
internal class AdapterResultListener(
    val loader: AdLoaderParallel,
    val index: Int,
    val request: AdRequest,
    val startTime: Long,
    val callback: (AdObject?) -> Unit
) : AdAdapterListener {
    override fun onError(errorCode: Int, desc: String?) {
        com.didiglobal.booster.instrument.sharedpreferences.io.b.logDebug("onLoadError -> index: $index, id: ${loader.adPlacement.getId()}, type: ${request.getPlatform()}_${loader.adPlacement.getFormat()}, adId: ${request.getUnitid()}")
        // AdStats logs the load time as now minus startTime, so startTime has to be the moment
        // this request was issued.
        AdStats.reportFailure(
            loader.adPlacement,
            request.getUnitid(),
            errorCode,
            loader.configVer,
            loader.requestId,
            startTime,
            request
        )
        RequestStats.recordResult(request, false, errorCode)
        // The failure is fully recorded in both stats before the loader hears of it through the
        // callback.
        callback(null)
    }

    /**
     * adObjects must not be empty: first() throws NoSuchElementException on an empty list, and
     * both stats have already been recorded as success by then.
     */
    override fun onAdsLoaded(adObjects: List<AdObject>) {
        com.didiglobal.booster.instrument.sharedpreferences.io.b.logDebug("onLoadSuccess -> index: $index, id: ${loader.adPlacement.getId()}, type: ${request.getPlatform()}_${loader.adPlacement.getFormat()}, adId: ${request.getUnitid()}")
        AdStats.reportSuccess(
            loader.adPlacement,
            request.getUnitid(),
            loader.configVer,
            loader.requestId,
            startTime,
            adObjects,
            request
        )
        // Success is recorded with code 0, the same 0 that AdStats logs as errmsg for a success.
        RequestStats.recordResult(request, true, 0)
        callback(adObjects.first())
    }

    override fun onAdLoaded(adObject: AdObject?) {
        // A null object skips both the stat and the listener call.
        adObject?.let {
            AdStats.reportClick(
                adObject, loader.adPlacement.getId(),
                request, loader.configVer
            )
            // adListener is optional on the loader; when it is null, only the stat is sent.
            loader.adListener?.onAdShown(it)
        }
    }

    override fun onAdClicked(adObject: AdObject?) {
        adObject?.let {
            AdStats.reportImpression(
                adObject, loader.adPlacement.getId(),
                request, loader.configVer
            )
        }
    }

    /**
     * hasRewarded goes to the loader's listener unchanged and is not part of the reported stat.
     */
    override fun onAdDismissed(adObject: AdObject?, hasRewarded: Boolean) {
        adObject?.let {
            AdStats.reportClose(
                adObject, loader.adPlacement.getId(),
                request, loader.configVer
            )
            loader.adListener?.onAdDismissed(adObject, hasRewarded)
        }
    }
}
