/*
 * Supplies the empty mutable map that LocalStatisticsHelper's lazy callback registry creates on
 * first access.
 */
package com.galrifen.pl.base.utils

import com.galrifen.localstat.ActionListener

internal object MapFactory : () -> MutableMap<String, MutableList<ActionListener>> {
    override fun invoke(): MutableMap<String, MutableList<ActionListener>> = mutableMapOf()
}
