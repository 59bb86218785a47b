/*
 * Runs MultiTaskRunnable with many kinds and payloads and checks each effect: delayed jobs,
 * rethrown errors, small callback jobs, a pending queue, storage tasks, job disposal and
 * transaction commits. Tests using a WatchScheduler drain it by submitting an empty job and
 * waiting, since its one thread runs jobs in order.
 */
package plugin.firestore.tasks

import activity.ActivityTask
import activity.PendingRunnableHolder
import channel.ReplyHandler
import com.google.android.gms.tasks.Task
import com.google.firebase.storage.v_2
import config.UpdateFunction
import dispatch.PendingQueue
import entries.PendingEntry
import handlers.CallbackTarget
import io.flutter.embedding.engine.FlutterJNI
import io.flutter.embedding.engine.loader.FlutterLoader
import io.flutter.plugin.platform.h_2
import jobs.JobHandle
import jobs.JobHolder
import jobs.ResumeTask
import operation.OperationRunner
import org.junit.Assert.*
import org.junit.Test
import remote.Datastore
import scheduling.DelayedTaskId
import scheduling.WatchScheduler
import shared.CompositeHolder
import startup.LoaderInitTask

class DispatchTest {
    private val seen = ArrayList<Any?>()

    private fun run(payload: Any?, kind: Int) = MultiTaskRunnable(payload, kind).run()

    @Test
    fun delayedTaskRunsOnceOnItsQueue() {
        val queue = WatchScheduler()
        // The one-minute delay keeps the scheduled job from firing during the test, so only manual
        // runs count.
        val holder = queue.enqueueAfterDelay(DelayedTaskId.INDEX_BACKFILL, 60_000, Runnable { seen.add(1) })
        // Kind 3 is what the delayed job itself runs; off the queue's thread it throws
        // AssertionError.
        assertThrows(AssertionError::class.java) { run(holder, 3) }
        // On the worker thread the first run runs the task and the second finds nothing left.
        queue.executor.submit { run(holder, 3); run(holder, 3) }.get()
        assertEquals(listOf(1), seen)
    }

    @Test
    fun fatalErrorsKeepTheirCause() {
        for (error in listOf(OutOfMemoryError(), IllegalStateException())) {
            // Kind 2 rethrows wrapped: the OutOfMemoryError as an OutOfMemoryError, the
            // IllegalStateException as another type, each with the original as cause.
            val thrown = assertThrows(Throwable::class.java) { run(error, 2) }
            assertSame(error, thrown.cause)
            assertEquals(error is Error, thrown is OutOfMemoryError)
        }
    }

    @Test
    fun smallJobsReachTheirTargets() {
        val jni = FlutterJNI()
        val h = h_2()
        val holder = PendingRunnableHolder { seen.add("pending") }
        // The fallback names in seen show these callbacks got null.
        run(OperationRunner { seen.add(it ?: "operation") }, 4)
        run(LoaderInitTask(FlutterLoader(jni)), 6)
        run(holder, 8)
        // The second run adds nothing, so the pending runnable runs once.
        run(holder, 8)
        run(ActivityTask { seen.add("activity") }, 9)
        run(h, 11)
        run(ReplyHandler { seen.add(it ?: "reply") }, 13)
        run(object : CallbackTarget {}, 14)
        run(ResumeTask { seen.add("resume") }, 20)
        assertEquals(listOf("operation", "pending", "activity", "reply", "resume"), seen)
        assertTrue(jni.fontManagerPrefetched)
        assertEquals(false, h.flag)
        // Wrong payload types fail with ClassCastException instead of being skipped.
        assertThrows(ClassCastException::class.java) { run(Any(), 14) }
        assertThrows(ClassCastException::class.java) { run(mapOf(1 to 2).entries.first(), 12) }
    }

    @Test
    fun pendingQueueRunsEntriesInOrderUntilBlocked() {
        val queue = PendingQueue()
        val failing = PendingEntry { throw IllegalStateException() }
        queue.pending.addAll(listOf(PendingEntry { seen.add(1) }, PendingEntry { seen.add(2) }, failing))
        // The third entry throws out of run after entries 1 and 2 ran and left the list.
        assertThrows(IllegalStateException::class.java) { run(queue, 5) }
        assertEquals(listOf(failing), queue.pending)
        queue.pending[0] = PendingEntry { seen.add(3) }
        // A non-null current blocks the queue: the next run records nothing, not even 3.
        queue.current = Any()
        run(queue, 5)
        assertEquals(listOf(1, 2), seen)
    }

    @Test
    fun storageTaskSettlesEvenWhenItsWorkThrows() {
        val task = v_2 {}
        val failing = v_2 { throw IllegalStateException() }
        run(task, 10)
        assertThrows(IllegalStateException::class.java) { run(failing, 10) }
        // Both tasks settle: the throwing one is failed even though its exception escapes.
        assertEquals(listOf("done", "failed"), listOf(task.state, failing.state))
    }

    @Test
    fun pendingOperationIsDisposedUnlessFinished() {
        // Runs work on the calling thread, so its effects land before run returns.
        val worker = JobHolder { it.run() }
        val open = JobHandle(worker)
        val done = JobHandle(worker).apply { state.completed = true }
        for (operation in listOf(open, done, null)) {
            worker.pendingOperation = operation
            worker.pendingTask = Runnable { seen.add(operation) }
            // Kind 19 clears the pending task without running it and disposes an unfinished
            // operation; a finished or null one is left alone.
            run(worker, 19)
            assertNull(worker.pendingTask)
        }
        assertEquals(listOf(true, false), listOf(open.state.cancelled, done.state.cancelled))
        worker.pendingTask = Runnable { seen.add("worker") }
        run(JobHandle(worker), 21)
        assertEquals(listOf("worker"), seen)
    }

    @Test
    fun transactionCommitsOnlyWhenItsTaskSucceeds() {
        val queue = WatchScheduler()
        val datastore = Datastore()
        for (failure in listOf(IllegalStateException(), null)) {
            // The update function writes two paths and returns a task failed on the first pass and
            // successful on the second.
            run(CompositeHolder(queue, RemoteConnection(datastore), UpdateFunction {
                it.set("a/1", "x")
                it.set("a/2", "y")
                Task<Any>(null, failure)
            }), 15)
            // Waits for the queued transaction work before reading the documents.
            queue.executor.submit {}.get()
            seen.add(datastore.documents.toMap())
        }
        assertEquals(listOf(emptyMap<String, Any>(), mapOf("a/1" to "x", "a/2" to "y")), seen)
    }
}
