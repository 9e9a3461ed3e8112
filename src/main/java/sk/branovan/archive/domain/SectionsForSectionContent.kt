/*
 * Loads a show paired with a list of sections for sectionId on repository.background and signals
 * that pair or an error to the base content.
 */
package sk.branovan.archive.domain

import android.os.Handler
import sk.branovan.archive.presentation.model.Section
import sk.branovan.archive.presentation.model.Show
import sk.branovan.archive.util.ContentError
import timber.log.Timber

class SectionsForSectionContent(
    private val repository: LiveRepository,
    private val sectionId: String,
    handler: Handler
) : RemoteContent<Pair<Show, List<Section>>>(handler) {

    override fun refresh() {
        repository.background.submit(Runnable {
            try {
                // Whatever sectionsForSection returns is signalled unchanged, and a ContentError
                // thrown by it is forwarded without logging.
                signalData(repository.showStructure.sectionsForSection(sectionId))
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
