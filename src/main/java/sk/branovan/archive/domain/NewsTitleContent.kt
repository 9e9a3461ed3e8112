/*
 * Fetches the news title string on repository.background and signals it, or an error, through the
 * base content.
 */
package sk.branovan.archive.domain

import android.os.Handler
import sk.branovan.archive.util.ContentError
import timber.log.Timber

class NewsTitleContent(
    private val repository: LiveRepository,
    handler: Handler
) : RemoteContent<String>(handler) {

    override fun refresh() {
        repository.background.submit(Runnable {
            try {
                signalData(repository.home.newsTitle())
            } catch (e: Throwable) {
                // Only ContentError reaches listeners unchanged; anything else is logged with this
                // object's string form and becomes UnknownError.
                if (e is ContentError) {
                    signalError(e)
                } else {
                    Timber.e(e, "Background compute failed for $this")
                    signalError(ContentError.UnknownError)
                }
            }
        })
    }
}
