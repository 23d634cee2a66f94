/*
 * Pairs a speed's display text with its numeric float value.
 */
package com.galrifen.au.player.ui.dialog

data class Speed(val text: String, val value: Float)
