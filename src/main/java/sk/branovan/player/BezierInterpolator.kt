package sk.branovan.player

import android.animation.TimeInterpolator

/**
 * A cubic Bézier timing curve from (0, 0) to (1, 1) through the control points (x1, y1) and
 * (x2, y2), as CSS timing functions define it.
 */
class BezierInterpolator(
    private val x1: Float,
    private val y1: Float,
    private val x2: Float,
    private val y2: Float
) : TimeInterpolator {

    private fun curve(t: Float, p1: Float, p2: Float): Float {
        val u = 1 - t
        return 3 * u * u * t * p1 + 3 * u * t * t * p2 + t * t * t
    }

    /**
     * Finds by bisection the curve parameter whose x is the elapsed fraction, and returns its y.
     */
    override fun getInterpolation(input: Float): Float {
        var low = 0f
        var high = 1f
        var t = input
        repeat(30) {
            if (curve(t, x1, x2) < input) low = t else high = t
            t = (low + high) / 2
        }
        return curve(t, y1, y2)
    }

    companion object {
        @JvmField
        val EASE_IN_OUT = BezierInterpolator(0.42f, 0f, 0.58f, 1f)
    }
}
