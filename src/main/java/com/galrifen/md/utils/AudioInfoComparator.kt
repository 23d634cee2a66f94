/*
 * Orders AudioInfo items by one SortType fixed at construction, for use with list sorting. compare
 * reads a single field per sort type and substitutes a default when a title or nested record is
 * null. The ascending flag picks between two mirrored comparisons. With ascending true, every
 * branch compares the second item against the first, so larger values, later times and
 * later-collating titles come first.
 */
package com.galrifen.md.utils

import com.galrifen.md.constant.SortType
import com.galrifen.md.database.entity.audio.AudioInfo
import java.text.Collator
import java.util.Comparator
import java.util.Locale

class AudioInfoComparator(
    private val sortType: SortType,
    private val ascending: Boolean
) : Comparator<AudioInfo> {

    /**
     * A single English-rule collator serves every NAME comparison, so titles are ordered by
     * language rules rather than raw char codes.
     */
    private val collator: Collator = Collator.getInstance(Locale.ENGLISH)

    override fun compare(o1: AudioInfo, o2: AudioInfo): Int {
        return when (sortType) {
            SortType.CREATE_TIME -> {
                val d1 = o1.dateModify
                val d2 = o2.dateModify
                // Example: dateModify values 5 and 9 with ascending true: d2<d1 is false and the
                // values are not equal, so compare returns 1 and the item dated 9 sorts before the
                // one dated 5.
                if (ascending) {
                    if (d2 < d1) {
                        -1
                    } else if (d2 == d1) {
                        0
                    } else {
                        1
                    }
                } else {
                    // With ascending false the result follows natural order: 5 against 9 gives -1,
                    // so 5 comes first.
                    if (d1 < d2) {
                        -1
                    } else if (d1 == d2) {
                        0
                    } else {
                        1
                    }
                }
            }
            // SIZE, LENGTH, HISTORY_TIME and PLAYLIST_TIME repeat this three-way pattern, each on
            // its own field.
            SortType.SIZE -> {
                val d1 = o1.size
                val d2 = o2.size
                if (ascending) {
                    if (d2 < d1) {
                        -1
                    } else if (d2 == d1) {
                        0
                    } else {
                        1
                    }
                } else {
                    if (d1 < d2) {
                        -1
                    } else if (d1 == d2) {
                        0
                    } else {
                        1
                    }
                }
            }
            SortType.NAME -> {
                // A null title becomes the empty string, which sorts before any non-empty title.
                // Titles are not lowercased here, so case alone can still separate otherwise equal
                // names.
                val d1 = o1.title ?: ""
                val d2 = o2.title ?: ""
                if (ascending) {
                    collator.compare(d2, d1)
                } else {
                    collator.compare(d1, d2)
                }
            }
            SortType.LENGTH -> {
                val d1 = o1.durationTime
                val d2 = o2.durationTime
                if (ascending) {
                    if (d2 < d1) {
                        -1
                    } else if (d2 == d1) {
                        0
                    } else {
                        1
                    }
                } else {
                    if (d1 < d2) {
                        -1
                    } else if (d1 == d2) {
                        0
                    } else {
                        1
                    }
                }
            }
            SortType.HISTORY_TIME -> {
                // An item with no history record counts as played at time 0. Such items gather at
                // the end when ascending is true and at the start otherwise.
                val d1 = o1.historyInfo?.playTime ?: 0L
                val d2 = o2.historyInfo?.playTime ?: 0L
                if (ascending) {
                    if (d2 < d1) {
                        -1
                    } else if (d2 == d1) {
                        0
                    } else {
                        1
                    }
                } else {
                    if (d1 < d2) {
                        -1
                    } else if (d1 == d2) {
                        0
                    } else {
                        1
                    }
                }
            }
            SortType.PLAYLIST_TIME -> {
                // An item with no playlist cross reference gets addDate 0 and groups with the
                // oldest additions.
                val d1 = o1.playlistCrossRef?.addDate ?: 0L
                val d2 = o2.playlistCrossRef?.addDate ?: 0L
                if (ascending) {
                    if (d2 < d1) {
                        -1
                    } else if (d2 == d1) {
                        0
                    } else {
                        1
                    }
                } else {
                    if (d1 < d2) {
                        -1
                    } else if (d1 == d2) {
                        0
                    } else {
                        1
                    }
                }
            }
            SortType.PLAYLIST_CUSTOMIZE -> {
                // playOrder defaults to 0 without a cross reference. Int.compareTo gives the same
                // signs as the explicit branches above, so with ascending true the highest
                // playOrder comes first.
                val d1 = o1.playlistCrossRef?.playOrder ?: 0
                val d2 = o2.playlistCrossRef?.playOrder ?: 0
                if (ascending) {
                    d2.compareTo(d1)
                } else {
                    d1.compareTo(d2)
                }
            }
        }
    }

}
