/*
 * Reports the shows whose showId is in repository.favoriteShows, computed on
 * repository.background. A ContentError goes to signalError as is, and any other failure is logged
 * and mapped to UnknownError.
 */
package sk.branovan.archive.domain

import android.os.Handler
import sk.branovan.archive.presentation.model.Show
import sk.branovan.archive.util.ContentError
import timber.log.Timber

class FavoritesContent(
        private val repository: LiveRepository,
        handler: Handler) : RemoteListContent<Show>(handler) {

    override fun refresh() {
        repository.background.submit(Runnable {
            try {
                // The result keeps the order of allShows, not the order in which favorites were
                // added.
                signalData(repository.showStructure.allShows().filter {
                    it.showId in repository.favoriteShows
                })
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
