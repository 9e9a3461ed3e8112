/*
 * FrameLayout that runs an optional callback before each key event it dispatches, then dispatches
 * the event normally.
 */
package sk.branovan.player

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.widget.FrameLayout

/**
 * A [FrameLayout] that calls [onKeyDispatched] when a key is dispatched.
 */
class KeyStealingLayout : FrameLayout {
    var onKeyDispatched: (Runnable)? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr)

    /**
     * The callback runs first and cannot consume the event; the return value always comes from the
     * normal dispatch.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        onKeyDispatched?.run()
        return super.dispatchKeyEvent(event)
    }

}
