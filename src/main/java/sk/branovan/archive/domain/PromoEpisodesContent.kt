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
        val content = this
        repository.background.submit(Runnable {
            try {
                // Each promo video gets applyProgress before the list is signalled.
                content.signalData(repository.home.promoSlider().map(repository::applyProgress))
            } catch (e: Throwable) {
                // A ContentError reaches observers unchanged, while any other exception is logged
                // and reported as UnknownError.
                if (e is ContentError) {
                    content.signalError(e)
                } else {
                    Timber.e(e, "Background compute failed for $content")
                    content.signalError(ContentError.UnknownError)
                }
            }
        })
    }
}
