/*
 * Focus listener that animates a view's scale to the given factor when it gains focus and back to
 * 1 when it loses focus.
 */
package sk.branovan.player

import android.view.View

open class ScaleOnFocus(private val factor: Float,
                        private val duration: Int) : View.OnFocusChangeListener {
    /**
     * Both directions use the same interpolator and duration in milliseconds.
     */
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        if (hasFocus) {
            v.animate().scaleX(factor).scaleY(factor).setInterpolator(BezierInterpolator.EASE_IN_OUT)
                    .setDuration(duration.toLong())
        } else {
            v.animate().scaleX(1f).scaleY(1f).setInterpolator(BezierInterpolator.EASE_IN_OUT)
                    .setDuration(duration.toLong())
        }
    }
    /**
     * Shared instances that scale by 1.5 and 1.2, each over 100 milliseconds.
     */
    companion object {
        @JvmStatic
        val SCALE_50_PERCENT = ScaleOnFocus(1.5f, 100)
        @JvmStatic
        val SCALE_20_PERCENT = ScaleOnFocus(1.2f, 100)
    }
}
