package shared

// A transaction runner (queue, connection, update function) or a mutation queue (its batches).
class CompositeHolder(val queue: Any?, val connection: Any?, val updateFunction: Any?) {
    /**
     * Unchecked: for a mutation queue, this is a List of MutationBatch.
     */
    fun getAllMutationBatches() = queue
}
