/*
 * Holds the latest value of a remotely loaded resource and pushes each new value or error to
 * registered observers on the main thread. Subclasses implement refresh, typically through
 * computeOnBackground, which runs a loader on an executor and routes its result to signalData or
 * its failure to signalError. Because data is assigned only inside the main-thread path, readers
 * on the main thread see it change in step with the observer callbacks.
 */
package sk.branovan.archive.domain

import android.os.Handler
import java.util.concurrent.ExecutorService
import sk.branovan.archive.presentation.MAIN_HANDLER
import sk.branovan.archive.presentation.isOnMainThread
import sk.branovan.archive.util.ContentError
import timber.log.Timber

abstract class RemoteContent<T> internal constructor(private val mainThread: Handler) {

    /**
     * Null until the first signalData reaches the main thread.
     */
    var data: T? = null
        private set

    protected val observers = hashSetOf<Observer<T>>()

    open fun addObserver(observer: Observer<T>) {
        observers.add(observer)
    }

    open fun removeObserver(observer: Observer<T>) {
        observers.remove(observer)
    }

    protected open fun signalData(data: T) {
        if (isOnMainThread) {
            this.data = data
            observers.forEach { it.onData(data) }
        } else {
            MAIN_HANDLER.post {
                this.data = data
                observers.forEach { it.onData(data) }
            }
        }
    }

    internal open fun signalError(error: ContentError) {
        if (isOnMainThread) {
            observers.forEach { it.onError(error) }
        } else {
            MAIN_HANDLER.post {
                observers.forEach { it.onError(error) }
            }
        }
    }

    abstract fun refresh()

    interface Observer<T> {
        fun onData(data: T)

        fun onError(error: ContentError)
    }

    protected fun computeOnBackground(
        background: ExecutorService,
        action: () -> T
    ) {
        background.submit {
            try {
                signalData(action())
            } catch (e: Throwable) {
                // A ContentError is passed on unchanged; any other throwable is logged and
                // reported as UnknownError.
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
