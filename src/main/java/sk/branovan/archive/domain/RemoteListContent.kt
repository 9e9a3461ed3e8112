/*
 * Keeps a list of items with stable ids and offers edits that replace, append or remove single
 * items or batches. Every edit runs on the main thread, posting itself there when called from
 * elsewhere, then reads the current list, builds a new one and publishes it through signalData.
 * The instance observes itself, so indexMap is rebuilt from each published list and lets later
 * edits find an item's position by its id. extendOnBackground loads a batch on an executor and
 * merges it through appendOrUpdateAll.
 */
package sk.branovan.archive.domain

import android.os.Handler
import java.util.concurrent.ExecutorService
import sk.branovan.archive.presentation.MAIN_HANDLER
import sk.branovan.archive.presentation.isOnMainThread
import sk.branovan.archive.util.ContentError
import sk.branovan.archive.util.HasStableId
import sk.branovan.archive.util.SemanticEquals
import timber.log.Timber

abstract class RemoteListContent<T>(mainThread: Handler) : RemoteContent<List<T>>(mainThread),
    RemoteContent.Observer<List<T>> where T : HasStableId, T : SemanticEquals<T> {


    /**
     * Null until the first data; lookups then find no index.
     */
    private var indexMap: Map<Long, Int>? = null

    init {
        // Observes itself to keep the stable id index in sync with the data
        addObserver(this)
    }

    override fun onData(data: List<T>) {
        // Rebuilt in full for every published list; if two items share an id, toMap keeps the
        // later position.
        indexMap = data.mapIndexed { i, e ->
            Pair(e.stableId, i)
        }.toMap()
    }

    override fun onError(error: ContentError) {
        // Data keeps its last list, and indexMap keeps describing it.
    }

    /**
     * Replaces the item with the same stable id at its position; does nothing before the first
     * data or when the id is not in the list.
     */
    fun updateItem(item: T) {
        if (isOnMainThread) {
            val data: List<T> = data ?: return
            val index = indexMap?.get(item.stableId) ?: return

            val tmp = data.toMutableList()
            tmp[index] = item

            signalData(tmp)
        } else {
            MAIN_HANDLER.post {
                val data: List<T> = data ?: return@post
                val index = indexMap?.get(item.stableId) ?: return@post

                val tmp = data.toMutableList()
                tmp[index] = item

                signalData(tmp)
            }
        }
    }

    /**
     * With no data yet the item becomes a one-element list; otherwise a known id is replaced at
     * its index and an unknown one is appended at the end.
     */
    fun appendOrUpdateItem(item: T) {
        if (isOnMainThread) {
            val data: List<T> = data ?: run {
                signalData(listOf(item))
                return
            }

            val index = indexMap?.get(item.stableId)
            if (index != null) {
                val mutableData = data.toMutableList()
                mutableData[index] = item
                signalData(mutableData)
            } else {
                signalData(data + item)
            }
        } else {
            MAIN_HANDLER.post {
                val data: List<T> = data ?: run {
                    signalData(listOf(item))
                    return@post
                }

                val index = indexMap?.get(item.stableId)
                if (index != null) {
                    val mutableData = data.toMutableList()
                    mutableData[index] = item
                    signalData(mutableData)
                } else {
                    signalData(data + item)
                }
            }
        }
    }

    /**
     * Merges a batch, and before the first data the batch becomes the list as it is. Example: list
     * [A(id 1), B(id 2)] with items [B2(id 2, changed), C(id 3)] gives [A, B2, C]; an item whose
     * contents equal the stored one leaves the stored instance in place.
     */
    fun appendOrUpdateAll(items: List<T>) {
        if (isOnMainThread) {
            var data: List<T> = data ?: run {
                signalData(items)
                return
            }

            val mutableData = data.toMutableList()
            for (item in items) {
                val index = indexMap?.get(item.stableId)
                // Indices from indexMap stay valid through the loop because it only replaces or
                // appends and never shifts existing positions.
                if (index != null && !item.isTheSameContents(mutableData[index])) {
                    mutableData[index] = item
                } else if (index == null) {
                    mutableData.add(item)
                }
            }

            signalData(mutableData)
        } else {
            MAIN_HANDLER.post {
                val data: List<T> =
                    data ?: run {
                        signalData(items)
                        return@post
                    }

                val mutableData = data.toMutableList()
                for (item in items) {
                    val index = indexMap?.get(item.stableId)
                    if (index != null && !item.isTheSameContents(mutableData[index])) {
                        mutableData[index] = item
                    } else if (index == null) {
                        mutableData.add(item)
                    }
                }

                signalData(mutableData)
            }
        }
    }

    fun removeItem(item: T) {
        if (isOnMainThread) {
            val data = data ?: return
            if (indexMap?.containsKey(item.stableId) == true) {
                // Removal uses list minus, which matches by equality; the id check only decides
                // whether a new list is published.
                signalData(data - item)
            }
        } else {
            MAIN_HANDLER.post {
                val data = data ?: return@post
                if (indexMap?.containsKey(item.stableId) == true) {
                    signalData(data - item)
                }
            }
        }
    }

    protected fun extendOnBackground(
        background: ExecutorService,
        action: () -> List<T>
    ) {
        background.submit {
            try {
                // This runs on the executor thread, so appendOrUpdateAll posts the merge to the
                // main thread.
                appendOrUpdateAll(action())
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
}
