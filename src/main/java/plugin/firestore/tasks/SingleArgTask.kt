package plugin.firestore.tasks

import java.util.concurrent.Callable
import local.IndexBackfiller

// A transaction's operation; kind 16 is the backfill.
class SingleArgTask(val target: Any?, val kind: Int) : Callable<Any?> {
    /**
     * Returns the number of entries written; target must be an IndexBackfiller.
     */
    override fun call(): Any? = (target as IndexBackfiller).backfill()
}
