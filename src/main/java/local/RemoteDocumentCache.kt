package local

class RemoteDocumentCache(val persistence: SqlitePersistence) {
    // Each path with its contents, null when absent.
    fun getAll(keys: Iterable<*>): Map<String, String?> = keys.associate { key ->
        var contents: String? = null
        // One query per key; a missing row and NULL contents both give null.
        persistence.query("SELECT contents FROM remote_documents WHERE path = ?", key).forEachRow { contents = it.getString(0) }
        key as String to contents
    }
}
