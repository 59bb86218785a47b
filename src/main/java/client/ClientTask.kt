package client

// Runs on the client's queue: 1 and 2 turn automatic index creation on and off, 3 deletes all
// index entries.
class ClientTask(val client: FirestoreClient, val kind: Int) : Runnable {
    override fun run() {
        val indexManager = client.persistence.indexManager
        // Any kind other than 1 or 2 deletes the index entries, not only kind 3.
        when (kind) {
            1 -> indexManager.autoIndexCreation = true
            2 -> indexManager.autoIndexCreation = false
            else -> indexManager.deleteAllIndexes()
        }
    }
}
