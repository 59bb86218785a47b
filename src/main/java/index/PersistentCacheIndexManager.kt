/*
 * Turns automatic index creation on or off by queueing a ClientTask, kind 1 or 2, on the client's
 * worker queue.
 */
package index

import client.ClientTask
import client.FirestoreClient
import scheduling.TaskHolder

class PersistentCacheIndexManager(val kind: Int, val flag: Boolean) {
    var clientProvider: Any? = null

    fun enableIndexAutoCreation() = enqueue(1)

    fun disableIndexAutoCreation() = enqueue(2)

    private fun enqueue(taskKind: Int) {
        val provider = clientProvider as TaskHolder
        synchronized(provider) {
            provider.ensureConfigured()
            val client = provider.target as FirestoreClient
            // Throws before queueing, so a terminated client's queue never gets the task.
            client.verifyNotTerminated()
            client.asyncQueue.enqueueAndForget(ClientTask(client, taskKind))
        }
    }
}
