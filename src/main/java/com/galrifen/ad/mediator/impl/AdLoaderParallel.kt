/*
 * Loads ads for one placement by racing several adapter requests at once. Results go into a
 * priority cache keyed by request index, where a lower index means higher priority. setExtras
 * checks whether a load may start, then launches parallelCount coroutines on the main thread, each
 * running loadTask for one index of adPlacement.adRequests. Each loadTask suspends until its
 * AdResultCallback resumes it, and on failure takes the next unused index from loadingCount.
 * Outcomes funnel into finishLoad, which reports once per load and then applies any placement
 * update that updatePlacement deferred, while getAd, isReady and isValid read the cache.
 */
package com.galrifen.ad.mediator.impl

import android.util.SparseArray
import android.util.SparseBooleanArray
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.galrifen.ad.mediator.entity.AdPlacement
import com.galrifen.ad.mediator.publish.AdExtras
import com.galrifen.ad.mediator.publish.MediationAdLoader
import com.galrifen.ad.mediator.publish.adapter.AdAdapterConfig
import com.galrifen.ad.mediator.publish.adapter.AdAdapterFactory
import com.galrifen.ad.mediator.publish.adobject.AdObject
import com.galrifen.ad.mediator.util.AdStats
import com.galrifen.ad.mediator.util.RequestStats
import com.galrifen.bs.AppGlobals
import java.util.ArrayList
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

internal class AdLoaderParallel(
    var adPlacement: AdPlacement,
    private val adAdapterFactory: AdAdapterFactory,
    var configVer: String
) : MediationAdLoader {

    var adListener: MediationAdLoader.AdLoadListener? = null
    private var loadCallback: AdExtras? = null
    var requestId: String = ""

    private val logTag = "AdLoaderParallel"

    //广告缓存map值对 key:广告位索引 value:广告对象和缓存时间组成的pair
    internal val cachedAds: SparseArray<Pair<AdObject, Long>> = SparseArray()
    /**
     * Indexes whose adapter request is in flight; AdResultCallback deletes an entry before
     * resuming. SparseBooleanArray keeps keys sorted, so keyAt(0) is the lowest pending index,
     * which loadTask compares against.
     */
    internal val loadingIndexes: SparseBooleanArray = SparseBooleanArray()
    /**
     * Next request index to try after a failure. It is set to parallelCount at start because lower
     * indexes belong to the initial tasks, and getAndIncrement hands each value out once per load.
     */
    private val loadingCount: AtomicInteger = AtomicInteger(0)

    //加载状态
    private val loading = AtomicBoolean()

    //是否加载完成
    private var loadFinished = false

    //加载开始时间
    private var loadStartTime = 0L

    /**
     * Reports the load result at most once per load, since loadFinished blocks later calls until
     * setExtras clears it. Code 0 means success. After reporting it runs and clears the deferred
     * placement swap, so a new placement only takes effect once the current load is settled.
     */
    private fun finishLoad(code: Int = 0, msg: String? = null, extra: String = "") {
        if (!loadFinished) {
            loadFinished = true
            if (code == 0) {
                b.logDebug("loadFinish -> onLoadSuccess")
                adListener?.onAdLoaded()
                AdStats.reportSuccess(
                    adPlacement,
                    extra,
                    configVer,
                    requestId,
                    loadStartTime,
                    null
                )
            } else {
                b.logDebug("loadFinish -> onLoadError, code: $code, msg: $msg")
                adListener?.onAdFailed(code, msg)
                AdStats.reportFailure(
                    adPlacement,
                    extra,
                    code,
                    configVer,
                    requestId,
                    loadStartTime
                )
            }
            pendingFinish?.run()
            pendingFinish = null
        }
    }

    override fun isLoading(): Boolean = loading.get()

    //最后使用的job
    private var timeoutJob: Job? = null

    /**
     * Placement swap deferred while a load is busy; each updatePlacement call overwrites it, so
     * only the latest one is applied.
     */
    private var pendingFinish: Runnable? = null

    override fun updatePlacement(placement: AdPlacement, version: String) {
        // Busy means loading is set or a success is waiting on timeoutJob. loadTask reads
        // adPlacement on every step, so swapping it mid-load would make later indexes point into
        // the new request list.
        if (loading.get() || (timeoutJob != null && !loadFinished)) {
            b.logDebug("resetPlacementInfo(${adPlacement.id})-> isLoading")
            pendingFinish = Runnable {
                b.logDebug("resetPlacementInfo(${adPlacement.id})-> old:$configVer,new:$version")
                adPlacement = placement
                configVer = version
            }
        } else {
            b.logDebug("resetPlacementInfo(${adPlacement.id})-> old:$configVer,new:$version")
            adPlacement = placement
            configVer = version
        }
    }

    override fun setLoadListener(listener: MediationAdLoader.AdLoadListener?) {
        adListener = listener
    }

    //获取广告
    override fun getAd(): AdObject? {
        trackAction("get_ad")
        // SparseArray orders keys ascending, so valueAt(0) is the cached ad with the lowest,
        // highest-priority index. It is removed so each ad is handed out once.
        if (cachedAds.size() > 0) {
            val ad = cachedAds.valueAt(0).first
            b.logDebug("getAd -> id: ${adPlacement.id}, type: ${ad.networkName}_${ad.format}, index: ${cachedAds.keyAt(
                0
            )}")
            cachedAds.removeAt(0)
            return ad
        }
        return null
    }

    override fun getAds(): List<AdObject>? = null

    override fun loadAd() {

    }


    //保存附加参数并开始并行加载
    override fun setExtras(extras: AdExtras?) {
        trackAction("load_ad")
        loadCallback = extras
        //检查广告平台格式是否支持
        val canLoad = when {
            adPlacement.format.isNullOrEmpty() -> {
                b.logDebug("cancel load, format is null")
                // Cleared first so finishLoad reports this failure even if an earlier load already
                // finished.
                loadFinished = false
                finishLoad(5, "format is null")
                false
            }
            // An ad already cached at index 0 cannot be beaten by any other request, so the
            // listener is told it is loaded and nothing is requested.
            cachedAds.get(0) != null -> {
                b.logDebug("cancel load, had high priority ad")
                adListener?.onAdLoaded()
                false
            }
            // loadingIndexes can still hold requests from a load that already finished on a
            // success, so both are checked.
            loading.get() || loadingIndexes.size() > 0 -> {
                b.logDebug("cancel load, is loading")
                false
            }
            else -> {
                true
            }
        }
        if (canLoad) {
            loading.set(true)
            // A fresh requestId and start time tie every stats report of this load together.
            requestId = UUID.randomUUID().toString()
            loadStartTime = System.currentTimeMillis()
            loadFinished = false
            AdStats.reportStart(adPlacement, configVer, requestId, "", null)
            GlobalScope.launch(Dispatchers.Main) {
                val parallelCount = adPlacement.parallelCount
                // For example, with parallelCount 2 and four requests, indexes 0 and 1 load first,
                // and failures hand out 2, then 3.
                loadingCount.set(parallelCount)
                val hostArray = ArrayList<Job>()
                for (i in 0 until parallelCount) {
                    hostArray.add(async {
                        loadTask(i, "task${i + 1}")
                    })
                }
                hostArray.forEach {
                    it.join()
                }
            }
        }
    }

    /**
     * The suspension resumes with true when an ad is or was cached at this index. It resumes with
     * false when the request is missing, has no unitid, has no adapter, is skipped or is not
     * filled.
     */
    private suspend fun loadTask(index: Int, tag: String) {
        val isSuccess = suspendCancellableCoroutine<Boolean> { continuation ->
            b.logDebug("requestAd($tag) -> index: $index")
            // An ad still cached from an earlier load counts as a success for this index without a
            // new request.
            if (cachedAds[index] != null) {
                //有缓存
                b.logDebug("requestAd -> had cache")
                continuation.resume(true)
                return@suspendCancellableCoroutine
            }
            adPlacement.adRequests.getOrNull(index)?.let { request ->
                if (request.unitid.isNullOrEmpty()) {
                    b.logDebug("requestAd -> request error")
                    AdStats.reportFailure(adPlacement, "", 6, configVer, requestId, loadStartTime)
                    continuation.resume(false)
                    return@let
                }
                // Marked before any path that invokes callback, because callback deletes this
                // entry again.
                loadingIndexes.put(index, true)
                val callback = AdResultCallback(continuation, this@AdLoaderParallel, tag, index)

                val adapter = adAdapterFactory.createAdapter(request.platform, adPlacement.format)
                    ?: run {
                        AdStats.reportFailure(
                            adPlacement,
                            request.unitid,
                            7,
                            configVer,
                            requestId,
                            System.currentTimeMillis(),
                            request
                        )
                        // callback(null) clears the in-flight mark and resumes with false; the
                        // return then leaves the suspend block.
                        callback.invoke(null)
                        null
                    }
                    ?: return@suspendCancellableCoroutine
                // Requests that RequestStats flags for repeated no-fill are not sent. They fail
                // with code 9, so the next index is tried.
                val shouldSkip = RequestStats.shouldSkipByNoFill(request)
                if (!shouldSkip) {
                    request.count
                    val adapterName = request.unitid
                    val appid = request.ext
                    val mAdExtras = loadCallback
                    val placementId = requestId
                    val loadId = adPlacement.id
                    val start = System.currentTimeMillis()
                    val adapterConfig = AdAdapterConfig()
                    adapterConfig.adapterName = adapterName
                    adapterConfig.appId = appid
                    adapterConfig.extras = mAdExtras
                    adapterConfig.placementId = placementId
                    val adapterLoadListener = AdapterResultListener(
                        this@AdLoaderParallel,
                        index,
                        request,
                        start,
                        callback
                    )
                    AdStats.reportStart(adPlacement, configVer, requestId, request.unitid, request)
                    b.logDebug("actRequestAd -> index: $index, id: $loadId, type: ${request.platform}_${adPlacement.format}, adId: ${request.unitid}")
                    // callback goes to the listener, and this coroutine stays suspended until the
                    // continuation is resumed.
                    adapter.load(AppGlobals.context, adapterConfig, adapterLoadListener)
                } else {
                    b.logDebug("skip by too many no fill")
                    AdStats.reportFailure(adPlacement, request.unitid, 9, configVer, requestId, System.currentTimeMillis(), request)
                    callback.invoke(null)
                }
            }
                ?: run {
                    // The index lies beyond adRequests, so this task fails with code 6.
                    b.logDebug("requestAd -> request error")
                    AdStats.reportFailure(
                        adPlacement,
                        "",
                        6,
                        configVer,
                        requestId,
                        loadStartTime
                    )
                    continuation.resume(false)
                    return@suspendCancellableCoroutine
                }
        }
        b.logDebug("requestAdFinish($tag) -> index: $index, isSuccess: $isSuccess")
        if (isSuccess) {
            // The first success clears loading, so later failures in other tasks start no further
            // requests.
            loading.set(false)
            val adId = adPlacement.adRequests.getOrNull(index)?.unitid ?: ""
            //已成功
            if (loadingIndexes.size() == 0 || index < loadingIndexes.keyAt(0)) {
                //无其他等待或者比等待中的任务高优
                //手动停止延时检查
                timeoutJob?.cancel()
                // No in-flight index lies below this one, so no better ad can arrive. Any pending
                // wait is cancelled and the load finishes now.
                timeoutJob = null
                finishLoad(extra = adId)
            } else {
                //开启延时检查
                if (timeoutJob == null) {
                    // A lower index is still loading, so finishing waits adPlacement.waitTime for
                    // it; for example, index 1 fills while index 0 is pending. Only the first such
                    // success starts the wait, and finishLoad ignores this call if index 0 already
                    // finished the load.
                    timeoutJob = GlobalScope.launch(Dispatchers.Main) {
                        delay(adPlacement.waitTime)
                        finishLoad(extra = adId)
                        timeoutJob = null
                    }
                }
            }
        } else if (loading.get()) {
            //开启下一个任务
            loadingCount.getAndIncrement().let {
                // Once every index has been handed out, the load fails with code 3 only if nothing
                // is in flight; otherwise a pending task decides the outcome.
                if (it < adPlacement.adRequests.size) {
                    // The failed task continues with the next index under its own tag.
                    loadTask(it, tag)
                } else {
                    //无可用加载任务
                    if (loadingIndexes.size() == 0) {
                        loading.set(false)
                        finishLoad(3, "no ad filled")
                    }
                }
            }
        }
    }

    /**
     * 广告是否可加载
     */
    override fun isValid(): Boolean {
        trackAction("check_should_load")
        // True while index 0, the highest-priority slot, is empty, so a new load could still
        // improve the cache.
        return cachedAds.get(0) == null
    }

    //是否可获取广告
    override fun isReady(): Boolean {
        return cachedAds.size() > 0
    }

    fun trackAction(from: String): Boolean {
        return false
    }
}
