package com.galrifen.pl.base.utils.blurry.internal

/** How a picture is blurred: the radius in pixels, and a colour laid over the result (0 for none). */
class BlurOptions {
    var radius = 25
    var color = 0
}
