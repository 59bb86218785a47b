/*
 * Casting first and second makes other types throw ClassCastException; call returns the
 * collector's GcResults.
 */
package plugin.firestore.tasks

import java.util.concurrent.Callable
import local.GcParams
import local.LruGarbageCollector

// A transaction's operation; kind 10 collects garbage.
class TwoArgTask(val kind: Int, val first: Any?, val second: Any?) : Callable<Any?> {
    override fun call(): Any? = (first as LruGarbageCollector).collect(second as GcParams)
}
