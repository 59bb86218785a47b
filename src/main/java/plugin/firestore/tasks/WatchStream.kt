package plugin.firestore.tasks

import com.google.protobuf.a_2
import scheduling.TaskHolder
import scheduling.WatchScheduler

class WatchStream(val workerQueue: WatchScheduler, val listener: Listener) {
    var currentState = StreamState.Initial
    var healthCheckTask: TaskHolder? = null

    interface Listener {
        fun onOpen()

        fun onMessage(message: a_2)
    }

    // The first message is handled like any other.
    fun onFirst(message: a_2) = onNext(message)

    fun onNext(message: a_2) = listener.onMessage(message)

    companion object {
        const val HEALTH_CHECK_TIMEOUT = 10_000L
    }
}
