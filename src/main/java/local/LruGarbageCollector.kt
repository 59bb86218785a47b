package local

/**
 * The cut-off is rows * percentile / 100 in integer arithmetic. 4 rows at 50 removes 2; 1 row at
 * 50 removes none.
 */
class LruGarbageCollector(val persistence: SqlitePersistence) {
    // Removes the percentile of remote documents with the lowest sequence numbers.
    fun collect(params: GcParams) = GcResults(
        persistence.execute(
            "DELETE FROM remote_documents WHERE path IN (SELECT path FROM remote_documents ORDER BY sequence_number " +
                "LIMIT (SELECT COUNT(*) FROM remote_documents) * ? / 100)",
            params.percentile,
        )
    )
}
