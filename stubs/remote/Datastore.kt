// Stand-in for the backend a transaction commits to: documents kept in memory by path.
package remote

class Datastore {
    val documents = HashMap<String, Any?>()

    // Null data deletes the document.
    @Synchronized
    fun commit(writes: Map<String, Any?>) {
        for ((path, data) in writes) if (data == null) documents.remove(path) else documents[path] = data
    }
}
