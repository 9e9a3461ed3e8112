/*
 * Loads the most-viewed video list on repository.background and passes either that list or an
 * error to the base content's signal methods.
 */
package sk.branovan.archive.domain

import android.os.Handler
import sk.branovan.archive.presentation.model.Video
import sk.branovan.archive.util.ContentError
import timber.log.Timber

class MostViewedContent(
    private val repository: LiveRepository,
    handler: Handler
) : RemoteListContent<Video>(handler) {

    override fun refresh() {
        repository.background.submit(Runnable {
            try {
                // Each video goes through applyProgress before the whole list is signalled.
                signalData(repository.home.mostViewed().map(repository::applyProgress))
            } catch (e: Throwable) {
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
