/*
 * Loads the promo slider videos on repository.background, runs each through applyProgress, and
 * signals either the list or an error.
 */
package sk.branovan.archive.domain

import android.os.Handler
import sk.branovan.archive.presentation.model.Video
import sk.branovan.archive.util.ContentError
import timber.log.Timber

class PromoEpisodesContent(
    private val repository: LiveRepository,
    handler: Handler
) : RemoteListContent<Video>(handler) {

    override fun refresh() {
        repository.background.submit(Runnable {
            try {
                // The list is mapped item by item, so one throwing applyProgress call fails the
                // whole refresh.
                signalData(repository.home.promoSlider().map(repository::applyProgress))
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
