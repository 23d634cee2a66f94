package com.galrifen.pl.ui.subtitle.ui

import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.galrifen.subt.language.SubLanguage

/**
 * Orders by the lowercased languageName after trim; empty names use "#". Both elements must be
 * SubLanguage, or the cast throws.
 */
class LanguageComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        val p1: String = if ((o1 as SubLanguage).languageName.isNotEmpty()) {
            o1.languageName.lowercase().trim().toString()
        } else {
            "#"
        }
        val p2: String = if ((o2 as SubLanguage).languageName.isNotEmpty()) {
            o2.languageName.lowercase().trim().toString()
        } else {
            "#"
        }
        return compareValues(p1, p2)
    }
}
