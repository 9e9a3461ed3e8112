/*
 * Loads every show off the calling thread and reports it as list content. refresh submits the work
 * to repository.background, hands the list to signalData, and sends any failure to signalError.
 */
package sk.branovan.archive.domain

import android.os.Handler
import sk.branovan.archive.presentation.model.Show
import sk.branovan.archive.util.ContentError
import timber.log.Timber

class AllShowsContent(
    private val repository: LiveRepository,
    handler: Handler) : RemoteListContent<Show>(handler) {

    override fun refresh() {
        repository.background.submit(Runnable {
            try {
                signalData(repository.showStructure.allShows().toList())
            } catch (e: Throwable) {
                // A ContentError is passed on unchanged, while any other failure is logged and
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
