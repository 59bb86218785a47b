package client

import remote.Datastore

class Transaction(val datastore: Datastore) {
    /**
     * A second set on the same path replaces its data but keeps its first position.
     */
    private val writes = LinkedHashMap<String, Any?>()

    fun set(path: String, data: Any?) {
        writes[path] = data
    }

    // Sends the kept writes in one go.
    fun commit() = datastore.commit(writes)
}
