/*
 * Loads the videos of one section page by page from the repository and passes each video through
 * applyProgress before publishing it. refresh resets the paging state and replaces the whole list
 * with page 1, while loadMore submits a VideosForSectionLoadMore task built with this instance to
 * the repository executor.
 */
package sk.branovan.archive.domain

import android.os.Handler
import sk.branovan.archive.presentation.model.Video
import sk.branovan.archive.util.ContentError
import timber.log.Timber

class SectionVideosContent(
    internal val repository: LiveRepository,
    internal val sectionId: String,
    handler: Handler
) :
    PagedRemoteListContent<Video>(handler) {

    internal var page = 1

    override var hasMore = true


    override fun refresh() {
        // Reset before the task is queued, so the background fetch reads page 1.
        page = 1
        hasMore = true
        repository.background.submit {
            try {
                val videos = repository.videoSections.sectionPage(sectionId, page)
                    .map(repository::applyProgress)
                // An empty page means the section has no further videos
                if (videos.isEmpty()) {
                    hasMore = false
                }
                signalData(videos)
            } catch (e: Throwable) {
                if (e is ContentError) {
                    signalError(e)
                } else {
                    Timber.e(e, "Background compute failed for $this")
                    signalError(ContentError.UnknownError)
                }
            }
        }
    }

    override fun loadMore() {
        repository.background.submit(VideosForSectionLoadMore(this, this))
    }


    override fun removeObserver(observer: Observer<List<Video>>) {
        super.removeObserver(observer)
        // Once the observer set is empty, the content removes itself from the repository's
        // videoListViews.
        if (observers.isEmpty()) {
            repository.videoListViews.remove(this)
        }
    }
}
