package com.galrifen.player.turntable.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.util.AttributeSet
import android.view.View
import com.veltetor.videoplaymd.R
import java.util.Random

class ParticleView @JvmOverloads constructor(
    context: Context, set: AttributeSet?, defStyle: Int = 0
) : View(context, set, defStyle) {


    private val ribbonCount = 15

    // 飘带
    data class Ribbon(
        val index: Int,
        var x: Float,
        var y: Float,
        var vX: Float = 0F,
        var vY: Float = 0F,
        var aX: Float = 0F,
        var aY: Float = 0.98F,
    )

    val ribbons: MutableList<Ribbon> = mutableListOf()
    private val ribbonBitmap: List<Bitmap> by lazy {
        listOf(
            BitmapFactory.decodeResource(resources, R.drawable.v4),
            BitmapFactory.decodeResource(resources, R.drawable.v5),
            BitmapFactory.decodeResource(resources, R.drawable.v6),
            BitmapFactory.decodeResource(resources, R.drawable.v7),
            BitmapFactory.decodeResource(resources, R.drawable.v8)
        )
    }
    private val bitmapMatrix = Matrix()

    private val scaledBitmaps: MutableList<Bitmap> = mutableListOf()


    /**
     * Must run before ribbons show: onDraw skips any ribbon whose index has no scaled bitmap.
     * Calling it again replaces the earlier set.
     */
    fun scaleRibbonBitmaps(scaleRatio: Float) {
        scaledBitmaps.clear()
        bitmapMatrix.setScale(scaleRatio, scaleRatio)
        for (src in ribbonBitmap) {
            scaledBitmaps.add(Bitmap.createBitmap(src, 0, 0, src.width, src.height, bitmapMatrix, true))
        }
    }

    private val animator by lazy {
        // Each frame calls ParticleUpdateListener; the value runs 0.7 to 1 to 0.8 over 1500 ms.
        ValueAnimator.ofFloat(
            0.7F, 1f, 0.8f
        ).setDuration(1500).apply {
            addUpdateListener(ParticleUpdateListener(this@ParticleView))
        }
    }

    fun startRibbons(startY: Float) {
        // A new burst is ignored while one is running, so ribbons are not reset mid-flight.
        if (animator.isRunning) return
        // All 225 ribbons (15 by 15) start at the horizontal centre, which is 0 before layout.
        val centerX: Float = width / 2f
        ribbons.clear()
        val random = Random()
        for (i in 0 until ribbonCount) {
            for (j in 0 until ribbonCount) {
                val ribbon = Ribbon(random.nextInt(ribbonBitmap.size), centerX, startY)
                // The first factor spans -0.5 to 0.5 across i; (15 - j) * j peaks at 56 for j = 7
                // or 8, so |vX| reaches 35 before jitter.
                ribbon.vX = (i / (ribbonCount - 1f) - 0.5f) * ((ribbonCount - j) * j) * 1.25f
                // Ranges from -49 (j = 0) up to 59 (j = 14).
                ribbon.vY = j / (ribbonCount - 1f) * random.nextInt(60) - random.nextInt(50)
                ribbon.aX = random.nextFloat() - 0.5f
                // aX lies in [-0.5, 0.5), so this shifts vX by up to ±5.
                ribbon.vX += ribbon.aX * 10
                ribbons.add(ribbon)
            }
        }
        animator.start()
    }


    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        for (ribbon in ribbons) {
            val bitmap = scaledBitmaps.getOrNull(ribbon.index) ?: continue
            // Drawn only within one bitmap size of the view bounds, centred on the ribbon's x and
            // y.
            if (ribbon.x > -bitmap.width && ribbon.x < width + bitmap.width && ribbon.y > -bitmap.height && ribbon.y < height + bitmap.height) {
                canvas?.drawBitmap(
                    bitmap,
                    ribbon.x - bitmap.width / 2,
                    ribbon.y - bitmap.height / 2,
                    null
                )
            }
        }
    }
}
