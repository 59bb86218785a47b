/*
 * Owns a worker queue and persistence; after terminate, verifyNotTerminated throws
 * IllegalStateException, and the volatile flag lets other threads see it.
 */
package client

import local.SqlitePersistence
import scheduling.WatchScheduler

class FirestoreClient(val asyncQueue: WatchScheduler, val persistence: SqlitePersistence) {
    @Volatile
    private var terminated = false

    fun terminate() {
        terminated = true
    }

    fun verifyNotTerminated() = check(!terminated) { "The client has already been terminated" }
}
