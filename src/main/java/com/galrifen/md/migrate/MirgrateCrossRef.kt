/*
 * One path entry with a mutable add date and play order.
 */
package com.galrifen.md.migrate

data class MirgrateCrossRef(val path: String,
                            var addDate: Long,
                            var playOrder: Int)
