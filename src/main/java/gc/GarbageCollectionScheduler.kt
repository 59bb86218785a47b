/*
 * Collector, params and queue, plus a ran flag and the next task.
 */
package gc

import scheduling.TaskHolder

class GarbageCollectionScheduler(val collector: Any?, val params: Any?, val queue: Any?) {
    var hasRun = false
    var gcTask: TaskHolder? = null
}
