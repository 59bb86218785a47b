/*
 * Ties settings to a lazily made client and an optional index manager; the provider's queue is
 * handed to the factory and becomes the client's worker queue.
 */
package client

import android.database.sqlite.SQLiteDatabase
import config.FirestoreSettings
import index.PersistentCacheIndexManager
import local.SqlitePersistence
import scheduling.TaskHolder
import scheduling.WatchScheduler

class Firestore(val settings: FirestoreSettings) {
    // Makes the client, over an in-memory database, on first use.
    val clientProvider = TaskHolder(WatchScheduler(), null, { queue: Any? ->
        FirestoreClient(queue as WatchScheduler, SqlitePersistence(SQLiteDatabase.create(null)))
    })
    var persistentCacheIndexManager: PersistentCacheIndexManager? = null
}
