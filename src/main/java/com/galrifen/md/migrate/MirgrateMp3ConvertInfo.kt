/*
 * Links a video path to an audio path, with an add date.
 */
package com.galrifen.md.migrate

data class MirgrateMp3ConvertInfo(var videoPath: String,
                                  val audioPath: String,
                                  var addDate: Long)
