/*
 * Adds paging to list content: loadMore fetches further items, and hasMore tells whether any
 * remain to fetch.
 */
package sk.branovan.archive.domain

import android.os.Handler
import sk.branovan.archive.util.HasStableId
import sk.branovan.archive.util.SemanticEquals

abstract class PagedRemoteListContent<T>(mainThread: Handler) :
    RemoteListContent<T>(mainThread) where T : HasStableId, T : SemanticEquals<T> {

    abstract fun loadMore()

    abstract val hasMore: Boolean

}
