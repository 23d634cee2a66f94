/*
 * Mutable playlist data: name, cover, settings and a list of MirgrateCrossRef entries.
 */
package com.galrifen.md.migrate

/**
 * dateAdd defaults to construction time in epoch milliseconds; sortType defaults to 5, isDesc to
 * true.
 */
data class MigrateAudioPlaylist(var name: String,
                                var cover: String,
                                var dateAdd: Long = System.currentTimeMillis(),
                                var sortType: Int = 5,
                                var isDesc: Boolean = true,
                                var lastPlayVideoId: String? = null,
                                var description: String? = null,
                                var audioList: List<MirgrateCrossRef>,
                                var isCollection: Boolean = false)
