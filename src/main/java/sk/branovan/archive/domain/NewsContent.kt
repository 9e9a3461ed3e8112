/*
 * Fetches the news video list on repository.background, runs each item through applyProgress, and
 * signals either the list or an error.
 */
package sk.branovan.archive.domain

import android.os.Handler
import sk.branovan.archive.presentation.model.Video
import sk.branovan.archive.util.ContentError
import timber.log.Timber

class NewsContent(
    private val repository: LiveRepository,
    handler: Handler
) : RemoteListContent<Video>(handler) {

    override fun refresh() {
        repository.background.submit(Runnable {
            try {
                signalData(repository.home.news().map(repository::applyProgress))
            } catch (e: Throwable) {
                // A ContentError is passed on as it is, while any other throwable is logged and
                // reported as UnknownError.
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
