/*
 * Holds a stream's state and health check task and passes each received message to the listener on
 * the calling thread.
 */
package plugin.firestore.tasks

import com.google.protobuf.MessageLite
import scheduling.TaskHolder
import scheduling.WatchScheduler

class WatchStream(val workerQueue: WatchScheduler, val listener: Listener) {
    var currentState = StreamState.Initial
    /**
     * Stays null until the stream opens; a second open keeps the same task.
     */
    var healthCheckTask: TaskHolder? = null

    interface Listener {
        fun onOpen()

        fun onMessage(message: MessageLite)
    }

    // The first message is handled like any other.
    fun onFirst(message: MessageLite) = onNext(message)

    fun onNext(message: MessageLite) = listener.onMessage(message)

    companion object {
        const val HEALTH_CHECK_TIMEOUT = 10_000L
    }
}
