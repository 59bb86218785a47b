package local

// Where the index entries and the automatic index creation flag live.
class IndexManager(val persistence: SqlitePersistence) {
    /**
     * Volatile: set by tasks on the worker queue and read on other threads.
     */
    @Volatile
    var autoIndexCreation = false

    fun deleteAllIndexes() = persistence.execute("DELETE FROM index_entries")
}
