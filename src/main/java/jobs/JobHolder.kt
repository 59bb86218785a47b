/*
 * An executor with at most one pending operation and one pending task.
 */
package jobs

import java.util.concurrent.Executor

class JobHolder(val executor: Executor) {
    var pendingOperation: JobHandle? = null
    var pendingTask: Runnable? = null
}
