/*
 * Holds a shared empty callback for dismiss actions.
 */
package com.galrifen.player.helper

internal val NoOpDismissAction: () -> Unit = {}
