/*
 * Reads saved favorite show ids from the favorites file. It then replaces repository.favoriteShows
 * in a block posted to repository.handler and refreshes the favorites content there.
 */
package sk.branovan.archive.domain

class LoadFavoritesTask(
    private val repository: LiveRepository) : Runnable {

    override fun run() {
        val favorites = repository.ctx.openFileInput("favorites").bufferedReader().use { reader ->
            reader.lineSequence().mapNotNull { it.toLongOrNull () }.toSet()
        }
        repository.handler.post {
            repository.favoriteShows.clear()
            repository.favoriteShows.addAll(favorites)
            repository.favorites.refresh()
        }
    }
}
