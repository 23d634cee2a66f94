/*
 * Adds nothing to FrameLayout and only passes the standard view constructor arguments through.
 */
package com.galrifen.player.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class LoadingLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr)
