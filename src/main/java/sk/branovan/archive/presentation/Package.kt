/*
 * Shared presentation helpers: a handler bound to the main looper, diacritic stripping for text,
 * typed view lookup inside list item views, and a way to run code on the UI thread.
 */
package sk.branovan.archive.presentation

import android.os.Handler
import android.os.Looper
import android.view.View

import androidx.annotation.IdRes
import androidx.recyclerview.widget.RecyclerView

import java.text.Normalizer

internal val MAIN_HANDLER = Handler(Looper.getMainLooper())

// Strips diacritics by decomposing characters and dropping the combining marks.
internal fun String.normalize(): String {
    return Normalizer.normalize(this, Normalizer.Form.NFD)
            .replace(Regex("\\p{InCombiningDiacriticalMarks}+"), "")
}

internal fun <V : View> RecyclerView.ViewHolder.id(@IdRes id: Int): V {
    @Suppress("UNCHECKED_CAST")
    return itemView.findViewById<View>(id) as V
}

internal val isOnMainThread: Boolean
    get() = Looper.myLooper() == Looper.getMainLooper()

/**
 * Runs the action at once when already on the main thread; otherwise posts it to MAIN_HANDLER, so
 * it runs later and the caller does not wait for it.
 */
internal fun onMainThread(action: () -> Unit) {
    if (isOnMainThread) {
        action.invoke()
    } else {
        MAIN_HANDLER.post { action.invoke() }
    }
}
