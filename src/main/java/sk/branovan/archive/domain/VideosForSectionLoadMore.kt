/*
 * Fetches the next page of a section's videos for its owner, advances the owner's page counter,
 * clears hasMore when the page is empty or missing, and then appends the videos to the shared list
 * content.
 */
package sk.branovan.archive.domain

import sk.branovan.archive.presentation.model.Video
import sk.branovan.archive.util.ContentError
import timber.log.Timber

class VideosForSectionLoadMore(
    private val content: RemoteListContent<Video>,
    private val owner: SectionVideosContent
) : Runnable {

    override fun run() {
        try {
            // The counter moves before the fetch, so page 1 becomes 2 and page 2 is requested even
            // if that request then fails.
            owner.page++

            // An empty or missing page ends the pagination
            val videos = try {
                owner.repository.videoSections.sectionPage(owner.sectionId, owner.page)
                    .map(owner.repository::applyProgress)
                    .also {
                        if (it.isEmpty()) owner.hasMore = false
                    }
            } catch (missing: ContentError.DataMissing) {
                owner.hasMore = false
                emptyList()
            }
            content.appendOrUpdateAll(videos)
        } catch (e: Throwable) {
            if (e is ContentError) {
                content.signalError(e)
            } else {
                Timber.e(e, "Background compute failed for $content")
                content.signalError(ContentError.UnknownError)
            }
        }
    }
}
