/*
 * Keeps one XAsyncLayoutInflater per context so a layout can be inflated ahead of time and handed
 * over later. inflate() creates or reuses the context's inflater and passes the request on.
 * getInflatedView() looks in that inflater's viewCache under who plus layoutResId, takes a held
 * result once, and otherwise inflates on the calling thread.
 */
package com.galrifen.pl.base.utils

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.didiglobal.booster.instrument.c
import java.util.WeakHashMap

object AsyncLayoutInflaterHelper {
    val inflaterCache : WeakHashMap<Context, XAsyncLayoutInflater> by lazy { WeakHashMap() }

    @JvmStatic
    fun getInflatedView(context: Context, who: String, layoutResId: Int, parent: ViewGroup?): View {
        val inflaterToUse = inflaterCache[context]
        return if (inflaterToUse != null) {
            val start = System.currentTimeMillis()
            // The key is plain concatenation: who "home" with id 2131 gives "home2131".
            val futureHolder = inflaterToUse.viewCache[who+layoutResId]
            val viewResult = if (futureHolder != null) {
                c.logDebug("XAsyncLayoutInflater", "getInflatedView $who $layoutResId future done:" + futureHolder.isDone)
                // A null held result falls back to a synchronous inflate, and the parent argument
                // here is used only on those synchronous paths.
                val view = futureHolder.get() ?: inflaterToUse.inflater.inflate(layoutResId, parent, false)
                // Removing the entry makes each held result usable once, so a repeat call with the
                // same key inflates synchronously.
                inflaterToUse.viewCache.remove(who+layoutResId)
                view
            } else {
                c.logDebug("XAsyncLayoutInflater", "getInflatedView $who $layoutResId future is null,inflate sync")
                inflaterToUse.inflater.inflate(layoutResId, parent, false)
            }
            c.logInfo("AsyncLayoutInflaterHelper", "getInflatedView $who $layoutResId cost:" + (System.currentTimeMillis() - start) + "ms")
            viewResult
        } else LayoutInflater.from(context).inflate(layoutResId, parent, false)
    }

    @JvmOverloads
    @JvmStatic
    fun inflate(context: Context, forWho: String, layoutResId: Int, parent: ViewGroup? = null, callback: XAsyncLayoutInflater.InflateFinishedListener? = null) {
        c.logInfo("AsyncLayoutInflaterHelper", "inflate $context $forWho")
        var inflaterToUse = inflaterCache[context]
        if (inflaterToUse == null) {
            inflaterToUse = XAsyncLayoutInflater(context)
            inflaterCache[context] = inflaterToUse
        }
        inflaterToUse.inflate(forWho, layoutResId, parent, callback)
    }
}
