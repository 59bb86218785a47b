package scheduling

import checks.Assert
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import plugin.firestore.tasks.MultiTaskRunnable

// The worker queue: one daemon thread that runs async and delayed jobs.
class WatchScheduler {
    @Volatile
    private var thread: Thread? = null

    /**
     * One thread, so jobs run one at a time in the order they were submitted.
     */
    val executor = Executors.newSingleThreadScheduledExecutor { runnable ->
        Thread(runnable).also {
            // A daemon thread, so the queue never keeps the process alive.
            it.isDaemon = true
            // Remembered for verifyIsCurrentThread.
            thread = it
        }
    }

    fun enqueueAndForget(task: Runnable) = executor.execute(task)

    fun verifyIsCurrentThread() = Assert.hardAssert("Not on the worker queue's thread", Thread.currentThread() === thread)

    fun enqueueAfterDelay(id: DelayedTaskId, delayMs: Long, task: Runnable): TaskHolder {
        val holder = TaskHolder(this, null, task)
        // The lock keeps the delayed job from seeing the holder before its target is set.
        synchronized(holder) {
            holder.target = executor.schedule({
                // Empty on purpose: it waits until enqueueAfterDelay has stored the future.
                synchronized(holder) {}
                MultiTaskRunnable(holder, 3).run()
            }, delayMs, TimeUnit.MILLISECONDS)
        }
        return holder
    }
}
