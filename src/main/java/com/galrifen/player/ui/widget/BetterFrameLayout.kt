/*
 * FrameLayout that hands the same window insets to every child, instead of letting the first child
 * consume them. It asks for insets again whenever a child is added, so children added later also
 * receive them.
 */
package com.galrifen.player.ui.widget

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.widget.FrameLayout
import androidx.core.view.ViewCompat

class BetterFrameLayout : FrameLayout {

    constructor(context: Context) : super(context) {
        setOnHierarchyChangeListener(HierarchyChangeListener(this))
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setOnHierarchyChangeListener(HierarchyChangeListener(this))
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        setOnHierarchyChangeListener(HierarchyChangeListener(this))
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun dispatchApplyWindowInsets(insets: WindowInsets): WindowInsets {
        var applied = super.dispatchApplyWindowInsets(insets)
        // When the insets are unconsumed, each child gets the original insets. The result returned
        // is the last child's, or super's when there are no children.
        if (!insets.isConsumed) {
            for (i in 0 until childCount) {
                applied = getChildAt(i).dispatchApplyWindowInsets(insets)
            }
        }
        return applied
    }

    override fun onApplyWindowInsets(windowInsets: WindowInsets): WindowInsets {
        for (i in 0 until childCount) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                getChildAt(i).dispatchApplyWindowInsets(windowInsets)
            }
        }
        // Returns the insets unchanged after passing them to each child on API 20 and later.
        return windowInsets
    }

    class HierarchyChangeListener(private val layout: BetterFrameLayout) : ViewGroup.OnHierarchyChangeListener {
        override fun onChildViewAdded(parent: View, child: View) {
            // Without this, a newly added child would not see insets until the next insets pass.
            ViewCompat.requestApplyInsets(layout)
        }

        override fun onChildViewRemoved(parent: View, child: View) {}
    }
}
