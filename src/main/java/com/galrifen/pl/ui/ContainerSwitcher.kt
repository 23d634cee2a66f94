package com.galrifen.pl.ui

import android.widget.FrameLayout

/**
 * The player wrapper and the container its view plays in, as PlayerStateHolder keeps them.
 */
class ContainerSwitcher(val wrapper: LocalMediaPlayerWrapper, val container: FrameLayout)
