/*
 * Lists the videos that have stored progress, most recently watched first. Unlike the other
 * contents, refresh runs on the caller's thread.
 */
package sk.branovan.archive.domain

import android.os.Handler
import sk.branovan.archive.presentation.model.Video

class ContinueWatchingContent(
    private val repository: LiveRepository,
    handler: Handler) : RemoteListContent<Video>(handler) {

    override fun refresh() {
        signalData(repository.videoProgress.values.map { it.video})
    }

    // Most recently watched videos come first.
    override fun signalData(data: List<Video>) {
        // A video with no progress entry counts as 0L and sorts last; lastWatched 300 comes before
        // 100.
        super.signalData(
                data.sortedByDescending { repository.videoProgress[it.videoId]?.lastWatched ?: 0L })
    }
}
