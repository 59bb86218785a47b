package local

/**
 * Running again is harmless: indexed paths are skipped, so a second run writes 0.
 */
class IndexBackfiller(val persistence: SqlitePersistence) {
    // Writes an index entry for each remote document without one; returns how many it wrote.
    fun backfill() = persistence.execute(
        "INSERT INTO index_entries SELECT path FROM remote_documents WHERE path NOT IN (SELECT path FROM index_entries)"
    )

    companion object {
        // 60,000 ms, one minute.
        const val BACKFILL_DELAY = 60_000L
    }
}
