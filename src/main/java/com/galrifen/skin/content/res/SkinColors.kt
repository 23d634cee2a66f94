package com.galrifen.skin.content.res

import android.content.Context
import androidx.annotation.ColorRes

fun Context.getSkinColor(@ColorRes resId: Int): Int = SkinResources.getColor(this, resId)
