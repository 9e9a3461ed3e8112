/*
 * When run, filters every show's title against the query and then posts the matching list to
 * repository.handler for the callback.
 */
package sk.branovan.archive.domain

import sk.branovan.archive.presentation.model.Show
import sk.branovan.archive.presentation.normalize

class SearchTask(
    private val repository: LiveRepository,
    private val query: String,
    val callback: (List<Show>) -> Unit
) : Runnable {

    override fun run() {
        // The query is matched literally, case-insensitively, anywhere in the title
        val matcher = "(?i).*${Regex.escape(query.normalize())}.*".toRegex()
        // The query and each title both go through normalize, so they are compared in the same
        // form.
        val results = repository.showStructure.allShows().filter { matcher.matches(it.title.normalize()) }
        repository.handler.post { callback(results) }
    }
}
