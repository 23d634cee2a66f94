/*
 * Wraps an InMobi banner view as the mediator's banner ad object, reporting fixed metadata and
 * placing the banner into host layouts. bindBanner puts it into a frame inside a template view and
 * wires a close control, while showBanner sizes and centers it inside a given container. Both
 * first detach the banner from any earlier parent and then register a listener that destroys the
 * banner once it leaves the window. getRequest rebuilds a request from the stored extras and
 * request id.
 */
package com.galrifen.ad.inmobi.adapter.banner

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.inmobi.ads.InMobiBanner
import com.veltetor.videoplaymd.R
import com.galrifen.ad.mediator.publish.AdExtras
import com.galrifen.ad.mediator.publish.AdRequest2
import com.galrifen.ad.mediator.publish.BannerAdView
import com.galrifen.ad.mediator.publish.adobject.BannerAdObject
import java.util.UUID

class BannerAdapter(val mAdView: InMobiBanner, val mRequestParams: AdExtras?, val mReqId: String): BannerAdObject {

    /**
     * Generated once per wrapper, so two wrappers around the same banner view still report
     * different ids.
     */
    val uuid = UUID.randomUUID().toString()

    override fun getId(): String {
        return uuid
    }

    override fun getAction(): String {
        return ""
    }

    override fun getPlatform(): String {
        return ""
    }

    override fun getFormat(): String {
        return "banner"
    }

    override fun getNetworkName(): String {
        return "inmobi_sdk"
    }

    override fun getAdUnitId(): String {
        return ""
    }

    override fun getRequest(): AdRequest2? {
        // Both branches set unitId to mReqId, so this never returns null. Params are copied only
        // when both the extras and their values are present.
        return if(mRequestParams != null && mRequestParams.values != null) {
            AdRequest2().also {
                it.params = mRequestParams.values
                it.unitId = mReqId
            }
        } else {
            AdRequest2().also {
                it.unitId = mReqId
            }
        }
    }

    override fun getOriginal(): Any {
        return mAdView
    }

    override fun refresh() {
        mAdView.destroy()
    }

    override fun bindBanner(context: Context, view: BannerAdView) {
        // If the frame is not found, the banner is not added, but the click wiring and the detach
        // listener below are still set up.
        val layout = view.findViewById<FrameLayout>(R.id.b_)
        layout?.removeAllViews()
        // A View can have only one parent, so the banner is first detached. Only the banner is
        // removed from the old parent.
        if (mAdView.parent is ViewGroup) {
            (mAdView.parent as ViewGroup).removeView(mAdView)
        }
        layout?.addView(
            mAdView,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        view.findViewById<View>(R.id.b3)
            ?.setOnClickListener(BannerClickListener(view))
        // Declared as a nullable var before assignment so the listener object can refer to itself
        // and unregister itself.
        var attachListener: View.OnAttachStateChangeListener? = null
        attachListener = object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {

            }

            override fun onViewDetachedFromWindow(v: View) {
                // The banner is destroyed the first time it leaves a window, and the listener then
                // removes itself so it fires only once.
                mAdView.destroy()
                attachListener?.let {
                    mAdView.removeOnAttachStateChangeListener(attachListener)
                }
            }
        }
        mAdView.addOnAttachStateChangeListener(attachListener)
    }

    override fun showBanner(context: Context, viewGroup: FrameLayout) {
        if(viewGroup.childCount > 0) {
            viewGroup.removeAllViews()
        }
        if(mAdView.parent != null) {
            (mAdView.parent as ViewGroup).removeView(mAdView)
        }
        // Null extras become an empty map, so the size lookup below fails and takes the fallback.
        val extras: Map<String, Any?> = if (mRequestParams == null) HashMap<String, Any?>() else mRequestParams.values
        // Falls back to a 320x50 dp banner when no usable placement size is given
        val params = try {
            // A missing key (the !! throws), a non-String value or non-numeric text all land in
            // the catch. Valid values are used as raw pixels, not dp.
            FrameLayout.LayoutParams(
                (extras["placement_width"]!! as String).toInt(),
                (extras["placement_height"]!! as String).toInt()
            )
        } catch (e: Exception) {
            // Adding 0.5 rounds to the nearest pixel. For example, density 2.0 gives 640 by 100
            // px, and density 1.5 gives 480 by 75 px.
            FrameLayout.LayoutParams(
                (320 * context.resources.displayMetrics.density + 0.5f).toInt(),
                (50 * context.resources.displayMetrics.density + 0.5f).toInt()
            )
        }.apply {
            gravity = Gravity.CENTER
        }
        viewGroup.addView(mAdView, params)
        var attachListener: View.OnAttachStateChangeListener? = null
        attachListener = object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {

            }

            override fun onViewDetachedFromWindow(v: View) {
                mAdView.destroy()
                attachListener?.let {
                    mAdView.removeOnAttachStateChangeListener(attachListener)
                }
            }
        }
        // This is the same self-removing destroy-on-detach listener as in bindBanner.
        mAdView.addOnAttachStateChangeListener(attachListener)
    }

}
