/*
 * Looks up one show by showId in the full show list on repository.background and signals it, or an
 * error, through the base content.
 */
package sk.branovan.archive.domain

import android.os.Handler
import sk.branovan.archive.presentation.model.Show
import sk.branovan.archive.util.ContentError
import timber.log.Timber

class ShowForIdContent(
    private val repository: LiveRepository,
    private val showId: Long,
    handler: Handler
) : RemoteContent<Show>(handler) {

    override fun refresh() {
        repository.background.submit(Runnable {
            try {
                val show = repository.showStructure.allShows().find { it.showId == showId }
                // When no show matches, DataMissing is thrown inside the try, so it reaches
                // signalError like any other ContentError.
                signalData(show ?: throw ContentError.DataMissing)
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
