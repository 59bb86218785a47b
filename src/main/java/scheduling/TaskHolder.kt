package scheduling

// A delayed task (its ScheduledFuture while scheduled, the Runnable), a client provider (the
// client, the function that makes it) or a backfill scheduler (the backfiller, its next run).
class TaskHolder(var queue: Any?, var target: Any?, var task: Any?) {
    /**
     * Drops the target, so the next ensureConfigured makes a new one.
     */
    fun markDone() {
        target = null
    }

    @Suppress("UNCHECKED_CAST")
    @Synchronized
    fun ensureConfigured() {
        // The factory runs at most once while it returns non-null; a null result is retried on the
        // next call.
        if (target == null) target = (task as (Any?) -> Any?)(queue)
    }
}
