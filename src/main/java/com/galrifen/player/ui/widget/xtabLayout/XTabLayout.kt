package com.galrifen.player.ui.widget.xtabLayout

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.tabs.TabLayout

/** The app's tab strip: Material's TabLayout that also reports which tab the user clicked. */
class XTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TabLayout(context, attrs) {
    private var onTabClickListener: ((Int) -> Unit)? = null

    fun setOnTabClickListener(listener: (Int) -> Unit) {
        onTabClickListener = listener
    }

    fun setXTabBackgroundColor(color: Int) = setBackgroundColor(color)

    override fun newTab(): Tab = super.newTab().also { tab ->
        tab.view.setOnClickListener { onTabClickListener?.invoke(tab.position) }
    }
}
