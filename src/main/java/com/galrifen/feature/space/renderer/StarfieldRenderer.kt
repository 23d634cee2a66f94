/*
 * Draws an outward-streaming starfield on a Canvas. Stars spawn at random points in a centred box
 * covering the middle 80% of each axis, move away from the centre, and are removed once they are
 * more than 20 px outside the drawable area. Each RenderRect holds its own state: left is the
 * starting radius, top the radius gain, right the age and bottom the lifetime, so computeRadius
 * grows a star from left toward left+top as it nears the edge. spawnParticle sets velocity and
 * acceleration and then calls computeLifetime, and draw runs spawning, motion and culling each
 * frame using time.alpha as the frame delta. onSurfaceCreated must run before draw so that bounds
 * and center are set.
 */
package com.galrifen.feature.space.renderer

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.graphics.RadialGradient
import android.graphics.Rect
import android.graphics.Shader
import com.galrifen.feature.space.renderer.base.BaseRenderer
import com.galrifen.feature.space.renderer.RenderRect
import kotlin.math.abs
import kotlin.math.sqrt

class StarfieldRenderer : BaseRenderer() {
    private var running = true
    /**
     * Counts live stars whose starting radius plus gain is at least 10. Once it exceeds 10,
     * spawnParticle sets top to 0 for such stars, and draw decrements it when one is culled.
     */
    private var recycledCount = 0

    /**
     * Seconds between spawn batches; spawnTimer adds up frame deltas until it passes this value.
     */
    private val spawnInterval = 0.2f
    private var spawnTimer = 0.0f

    private var bounds = Rect()
    private val backgroundPaint = Paint().apply { color = Color.BLACK }
    private val particlePaint = Paint().apply {
        color = Color.WHITE
        isAntiAlias = true
    }
    private var particles = ArrayList<RenderRect>()

    private var center = Point()
    private val baseSpeed = 50f
    private var burstSpeed = 200f

    /**
     * Magnitudes allowed for outward acceleration. decayRate starts at 40 and is redrawn from this
     * range at most once per second of elapsedTime.
     */
    private val decayRange = 0..40

    private var decayRate = decayRange.last.toFloat()
    private var lastResetTime = 0f

    /**
     * While positive, this counts down a burst. When it reaches zero, every star loses its
     * acceleration and has its lifetime recomputed.
     */
    private var burstTimer = 0f
    private var elapsedTime = 0f

    /**
     * For a 1000x500 surface the margins are 100 and 50, so bounds becomes (100, 50, 900, 450) and
     * center becomes (500, 250).
     */
    override fun onSurfaceCreated(width: Int, height: Int) {
        center.set(width / 2, height / 2)
        val marginX = (width * 0.1).toInt()
        val marginY = (height * 0.1).toInt()
        bounds.set(marginX, marginY, width - marginX, height - marginY)

        repeat(100) { spawnParticle() } // 初始化生成星星
    }

    override fun onSurfaceChanged(format: Int, width: Int, height: Int) {

    }

    override fun onSurfaceDestroyed() {

    }

    override fun draw(canvas: Canvas) {
        if (running) {
            spawnTimer += time.alpha
            var spawnCount = 0

            // After more than 0.2 s has accumulated, 1 to 20 stars spawn and the timer resets to
            // zero, so the fraction beyond the interval is dropped.
            if (spawnTimer > spawnInterval) {
                spawnTimer = 0f

                if (elapsedTime - lastResetTime > 1) {
                    decayRate = decayRange.random().toFloat()
                    lastResetTime = elapsedTime
                }

                spawnCount = (1..20).random()
            }

            if (spawnCount > 0) {
                repeat(spawnCount) {
                    spawnParticle()
                }
            }
        }

        elapsedTime += time.alpha
        if (burstTimer > 0) {
            burstTimer -= time.alpha
            if (burstTimer <= 0) {
                burstTimer = 0f
                for (particle in particles) {
                    particle.accelX = 0f
                    particle.accelY = 0f
                    computeLifetime(particle)
                }
            }
        }

        // Constant-acceleration step: x += v*dt + a*dt²/2, then v += a*dt. With v=50, a=40 and
        // dt=0.016, the star moves 0.80512 px and v becomes 50.64.
        val dt = time.alpha
        particles.forEach {
            val ax = it.accelX * dt
            val ay = it.accelY * dt
            it.x += it.velocityX * dt + ax / 2f * dt
            it.y += it.velocityY * dt + ay / 2f * dt
            it.velocityX += ax
            it.velocityY += ay
        }

        // The width comes from screen.height because RendererSurfaceView's RenderSize returns the
        // view width from getHeight.
        canvas.drawRect(Rect(0, 0, screen.height, screen.width), backgroundPaint)
        var i = 0
        // An index loop is used because removeAt shifts later stars down. The continue skips i++
        // so the star that moved into slot i is still visited.
        while (i < particles.size) {
            val particle = particles[i]

            if (particle.x < -20 || particle.x > screen.height + 20 ||
                particle.y < -20 || particle.y > screen.width + 20
            ) {
                // Uses the same threshold as spawnParticle so recycledCount stays in step with the
                // large stars that are still alive.
                if (particle.left + particle.top >= 10f)
                    recycledCount--
                particles.removeAt(i)
                continue
            }

            // Age advances but is clamped at the lifetime, so the radius stops growing at
            // left+top.
            particle.right += time.alpha
            if (particle.right > particle.bottom) particle.right = particle.bottom

            val radius = computeRadius(particle)
            // Stars wider than 2 px get a white-to-transparent radial glow. Smaller ones are drawn
            // solid, and the shader must be cleared because the paint is shared.
            if (radius > 2) {
                particlePaint.shader = RadialGradient(
                    particle.x, particle.y,
                    radius,
                    Color.WHITE,
                    Color.TRANSPARENT,
                    Shader.TileMode.CLAMP
                )
            } else {
                particlePaint.shader = null
            }


            canvas.drawCircle(particle.x, particle.y, radius, particlePaint)
            i++
        }
    }

    private fun spawnParticle() {
        // start is 0 or 1. random has 101 values: 0–69 give end 1, 70–97 give end 1–14, and 98–100
        // give 14, so top ranges from 0 to 14.
        val start = (0..1).random().toFloat()
        val random = (0..100).random()
        val end = when {
            random < 70 -> 1f
            random < 98 -> (1..14).random().toFloat()
            else -> 14f
        }
        var particle = RenderRect(start, end - start, 0f, 0f)
        if (particle.left + particle.top >= 10f) {
            if (recycledCount > 10) particle.top = 0f
            else recycledCount++
        }

        particle.x = (bounds.left..bounds.right).random().toFloat()
        particle.y = (bounds.top..bounds.bottom).random().toFloat()

        val dx = particle.x - center.x
        val dy = particle.y - center.y
        val len = sqrt(dx * dx + dy * dy)

        // 在 baseSpeed 与 burstSpeed 之间线性插值
        val speed = if (burstTimer > 0)
            (burstSpeed - baseSpeed) * (1 - (0f - burstTimer) / 0f) + baseSpeed
        else baseSpeed
        // During a burst there is no acceleration; otherwise decayRate is applied along the same
        // outward direction as the velocity.
        val accelerationStrength = if (burstTimer > 0) 0f else decayRate

        // For dx=30 and dy=40, len is 50, velocity is (30, 40) at speed 50, and decayRate 40 gives
        // acceleration (24, 32).
        particle.velocityX = speed * (dx / len)
        particle.velocityY = speed * (dy / len)
        particle.accelX = accelerationStrength * (dx / len)
        particle.accelY = accelerationStrength * (dy / len)

        computeLifetime(particle)
        particles.add(particle)
    }

    // 求解 0.5*a*t^2 + b*t - c = 0 的正根
    private fun solveQuadratic(a: Float, b: Float, c: Float): Double {
        // Returns the positive root (-b + sqrt(b² + 2ac)) / a. For a=40, b=50, c=100: d=10500,
        // sqrt≈102.47, so t≈1.31.
        val halfA = a * 0.5
        val d: Double = (b * b - 4 * halfA * (-c))
        val t1: Double = (-b + sqrt(d)) / (2 * halfA)
        return t1
    }


    private fun computeRadius(particle: RenderRect): Float {
        // For left 1, top 13, right 0.5 and bottom 2, the radius is 1 + 13*0.25 = 4.25, capped at
        // 14.
        val r = particle.left + particle.top * particle.right / particle.bottom
        return if (r > 14f) 14f else r
    }

    // 计算粒子到达屏幕边缘所需的时间
    private fun computeLifetime(particle: RenderRect) {
        // For each axis, the distance to the edge is the half-extent minus |offset|, solved as a
        // quadratic when accelerating or as distance/speed otherwise. The earlier axis wins; for
        // example, half-width 500, dx 300 and speed 30 give 6.67 s.
        val dx = particle.x - center.x
        val dy = particle.y - center.y

        val tx = if (particle.accelX != 0f) {
            val d = screen.height / 2 - abs(dx)
            solveQuadratic(abs(particle.accelX), abs(particle.velocityX), d)
        } else {
            (screen.height / 2 - abs(dx)) / abs(particle.velocityX)
        }.toFloat()

        val ty = if (particle.accelY != 0f) {
            val d = screen.width / 2 - abs(dy)
            solveQuadratic(abs(particle.accelY), abs(particle.velocityY), d)
        } else {
            (screen.width / 2 - abs(dy)) / abs(particle.velocityY)
        }.toFloat()
        // On a recompute, the current radius is moved into left and the age is reset, so the star
        // keeps its present size and then grows by top again over the new lifetime.
        if (particle.right != 0f) {
            particle.left = computeRadius(particle)
            particle.right = 0f
        }
        val lifetime = if (tx < ty) tx else ty
        particle.bottom = lifetime
    }
}
