/*
 * Fetches the latest videos on repository.background, runs each through repository.applyProgress,
 * and hands the list to signalData. A ContentError reaches signalError unchanged, while any other
 * failure is logged and becomes UnknownError.
 */
package sk.branovan.archive.domain

import android.os.Handler
import sk.branovan.archive.presentation.model.Video
import sk.branovan.archive.util.ContentError
import timber.log.Timber

class LatestContent(
        private val repository: LiveRepository,
        handler: Handler) : RemoteListContent<Video>(handler) {

    override fun refresh() {
        repository.background.submit(Runnable {
            try {
                // Each item passes through applyProgress before signalData sees the list.
                repository.home.latest().map {
                    repository.applyProgress(it)
                }.also {
                    signalData(it)
                }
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
