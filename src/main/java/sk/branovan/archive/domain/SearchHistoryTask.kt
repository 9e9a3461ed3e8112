/*
 * Collects the shows whose ids are in repository.searchHistory, in allShows order, and passes them
 * to callback in a block posted to repository.handler.
 */
package sk.branovan.archive.domain

import sk.branovan.archive.presentation.model.Show

class SearchHistoryTask(
    private val repository: LiveRepository,
    private val callback: (List<Show>) -> Unit) : Runnable {

    override fun run() {
        val history = repository.showStructure.allShows().filter {
            it.showId in repository.searchHistory
        }

        repository.handler.post {
            callback(history)
        }
    }
}
