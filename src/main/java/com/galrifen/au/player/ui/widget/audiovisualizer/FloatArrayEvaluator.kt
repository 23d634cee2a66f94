/*
 * Interpolates each element linearly between two float arrays for array-valued animations.
 */
package com.galrifen.au.player.ui.widget.audiovisualizer

import android.animation.TypeEvaluator

class FloatArrayEvaluator : TypeEvaluator<FloatArray> {
    override fun evaluate(fraction: Float, startValue: FloatArray, endValue: FloatArray): FloatArray {
        // One result array, sized from the first start value, is reused and returned on every
        // call.
        if (result == null) {
            result = FloatArray(startValue.size)
        }

        for (i in startValue.indices) {
            result!![i] = startValue[i] + (endValue[i] - startValue[i]) * fraction
        }
        return result!!
    }

    private var result: FloatArray? = null
}
