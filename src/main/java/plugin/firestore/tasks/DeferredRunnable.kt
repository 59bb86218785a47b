package plugin.firestore.tasks

import jobs.JobHolder

// Kind 27 runs its worker's pending task.
class DeferredRunnable(val target: Any?, val kind: Int) : Runnable {
    /**
     * A null pendingTask is skipped; the task is not cleared after it runs.
     */
    override fun run() {
        (target as JobHolder).pendingTask?.run()
    }
}
