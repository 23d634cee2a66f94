package com.galrifen.base.utils

import com.galrifen.md.database.entity.video.VideoInfo
import com.galrifen.pl.ui.PlayerUIEntity

/** The player screen's entity for a library video; the media source is left unset, as the entity's default. */
fun VideoInfo.toPlayerUIEntity(): PlayerUIEntity = PlayerUIEntity(this)
