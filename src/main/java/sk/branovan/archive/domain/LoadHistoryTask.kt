/*
 * Reads show ids from the history file and replaces repository.searchHistory with them in a block
 * posted to repository.handler.
 */
package sk.branovan.archive.domain

class LoadHistoryTask(
    private val repository: LiveRepository) : Runnable {

    override fun run() {
        val history = repository.ctx.openFileInput("history").bufferedReader().use { reader ->
            reader.lineSequence().mapNotNull { it.toLongOrNull() }.toSet()
        }
        repository.handler.post {
            repository.searchHistory.clear()
            repository.searchHistory.addAll(history)
        }
    }
}
