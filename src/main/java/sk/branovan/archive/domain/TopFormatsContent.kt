/*
 * Builds the top formats list on repository.background by resolving ids from the home feed against
 * all shows, then signals the shows or an error.
 */
package sk.branovan.archive.domain

import android.os.Handler
import sk.branovan.archive.presentation.model.Show
import sk.branovan.archive.util.ContentError
import timber.log.Timber

class TopFormatsContent(
    private val repository: LiveRepository,
    handler: Handler
) : RemoteListContent<Show>(handler) {

    override fun refresh() {
        repository.background.submit(Runnable {
            try {
                val topIds = repository.home.topFormats()
                val allShows = repository.showStructure.allShows()

                // Ids are matched against sectionId, not showId, and the order follows topIds with
                // unmatched ids dropped, so [a, x, b] with no show for x gives two shows.
                val topShows = topIds.mapNotNull { topId -> allShows.find { it.sectionId == topId } }

                signalData(topShows)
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
