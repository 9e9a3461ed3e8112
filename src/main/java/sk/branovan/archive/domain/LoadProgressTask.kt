/*
 * Restores saved watch progress from the JSON in the progress file. A block posted to
 * repository.handler rebuilds videoProgress, pushes each restored video to every list view and
 * then refreshes continueWatching; a parse failure is only logged.
 */
package sk.branovan.archive.domain

import timber.log.Timber

class LoadProgressTask(private val repository: LiveRepository) : Runnable {

    override fun run() {
        repository.ctx.openFileInput("progress").bufferedReader().use { reader ->
            try {
                val store =
                        repository.json.fromJson(reader, LiveRepository.ProgressContainer::class.java)
                repository.handler.post {
                    repository.videoProgress.clear()
                    // A null store or items list leaves videoProgress empty. If two items share a
                    // videoId, the later one wins.
                    store?.items?.forEach { vc ->
                        repository.videoProgress[vc.video.videoId] = vc
                        repository.videoListViews.forEach { it.updateItem(vc.video) }
                    }
                    repository.continueWatching.refresh()
                }
            } catch (e: Exception) {
                Timber.w(e, "Unable to load stored progress data.")
            }
        }
    }
}
