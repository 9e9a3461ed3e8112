/*
 * Loads a show paired with its list of sections for showId on repository.background and signals
 * that pair or an error to the base content.
 */
package sk.branovan.archive.domain

import android.os.Handler
import sk.branovan.archive.presentation.model.Section
import sk.branovan.archive.presentation.model.Show
import sk.branovan.archive.util.ContentError
import timber.log.Timber

class SectionsForShowContent(
    private val repository: LiveRepository,
    private val showId: Long,
    handler: Handler
) : RemoteContent<Pair<Show, List<Section>>>(handler) {

    override fun refresh() {
        repository.background.submit(Runnable {
            try {
                signalData(repository.showStructure.sectionsForShow(showId))
            } catch (e: Throwable) {
                // Non-ContentError failures are logged and then replaced by UnknownError, so
                // signalError here only receives ContentError values.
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
