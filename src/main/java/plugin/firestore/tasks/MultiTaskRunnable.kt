/*
 * Runs one of several posted jobs, chosen by kind, on a payload whose type depends on that kind.
 * These include opening a watch stream and arming its health check, handling a backend timeout,
 * and rethrowing fatal errors. Others run a scheduled task, drain a pending queue and send process
 * lifecycle pause and stop events. Kinds 16 and 17 run index backfill and garbage collection in
 * persistence transactions, then queue a new runnable of the same kind after a delay, so the work
 * keeps repeating. Kind 18 performs a one-time overlay rebuild for every user's pending mutations.
 */
package plugin.firestore.tasks

import activity.ActivityTask
import activity.PendingRunnableHolder
import android.database.Cursor
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import auth.User
import callbacks.CompleteListener
import channel.ReplyHandler
import checks.Assert
import client.Transaction
import com.google.android.gms.tasks.Task
import config.UpdateFunction
import dispatch.PendingQueue
import entries.PendingEntry
import gc.GarbageCollectionScheduler
import handlers.CallbackTarget
import java.util.Locale
import jobs.JobHandle
import jobs.JobHolder
import jobs.ResumeTask
import local.GcParams
import local.GcResults
import local.IndexBackfiller
import local.LruGarbageCollector
import local.MigrationRowConsumer
import local.SqlitePersistence
import logging.Logger
import migration.OverlayMigrationManager
import model.MutationBatch
import operation.OperationRunner
import scheduling.DelayedTaskId
import scheduling.TaskHolder
import scheduling.WatchScheduler
import shared.CompositeHolder
import startup.LoaderInitTask

// Runs one of several small tasks, chosen by [kind], on [payload].
class MultiTaskRunnable(val payload: Any?, val kind: Int) : Runnable {
    /**
     * The extra argument is dropped; only kind and payload are kept.
     */
    constructor(kind: Int, payload: Any?, extra: Any?) : this(payload, kind)

    override fun run() {
        when (kind) {
            0 -> {
                val watchStream = (payload as StreamOwner).stream as WatchStream
                Logger.log(1, watchStream.javaClass.simpleName, "(%x) Stream is open", System.identityHashCode(watchStream))
                // The state is set before onOpen so the listener already sees an open stream.
                watchStream.currentState = StreamState.Open
                watchStream.listener.onOpen()
                // A health check is scheduled only when none is pending, so repeated opens do not
                // stack timers.
                if (watchStream.healthCheckTask == null) {
                    watchStream.healthCheckTask =
                        watchStream.workerQueue.enqueueAfterDelay(
                            DelayedTaskId.HEALTH_CHECK_TIMEOUT, WatchStream.HEALTH_CHECK_TIMEOUT, HealthCheckCallback(watchStream, 1)
                        )
                }
            }

            1 -> {
                val timerHolder = payload as TimerHolder
                // The timer has fired, so it is cleared before the state is checked; any state
                // other than 1 fails the hard assertion.
                timerHolder.timer = null
                Assert.hardAssert("Timer should be canceled if we transitioned to a different state.", timerHolder.state == 1)
                timerHolder.logWarning(String.format(Locale.ENGLISH, "Backend didn't respond within 10 seconds\n"))
                timerHolder.transitionTo(3)
            }
            2 -> {
                val throwable = payload as Throwable
                // Both paths throw. An out-of-memory error is rethrown as a new OutOfMemoryError
                // with the original as its cause, which keeps the error type, and anything else is
                // wrapped in a RuntimeException.
                if (throwable is OutOfMemoryError) {
                    val oomFatal = OutOfMemoryError(
                        "Firestore (25.1.2) ran out of memory. Check your queries to make sure they are not loading an excessive amount of data."
                    )
                    oomFatal.initCause(throwable)
                    throw oomFatal
                } else {
                    throw RuntimeException("Internal error in Cloud Firestore (25.1.2).", throwable)
                }
            }

            3 -> {
                val taskHolder = payload as TaskHolder
                val scheduler = taskHolder.queue as WatchScheduler

                // Precondition: this runs on the scheduler's own thread.
                scheduler.verifyIsCurrentThread()

                // Only a task that is still scheduled gets run.
                if (taskHolder.target != null) {
                    taskHolder.markDone()
                    (taskHolder.task as Runnable).run()
                }
            }
            4 -> {
                val runner = payload as OperationRunner
                runner.execute(null)
            }

            5 -> {
                val pendingQueue = payload as PendingQueue
                // Runs queued entries until the queue is empty or something else takes over.
                while (true) {
                    val pending = pendingQueue.pending
                    // The loop also stops when an entry's action sets current. An entry is removed
                    // only after its action returns, so if the action throws, the entry stays at
                    // the head.
                    if (pending.isEmpty() || pendingQueue.current != null) {
                        break
                    }
                    val entry = pending[0] as PendingEntry
                    entry.action.run()
                    pending.removeAt(0)
                }
            }

            6 -> {
                (payload as LoaderInitTask).loader.flutterJni.prefetchDefaultFontManager()
            }

            7 -> {
                val owner = payload as ProcessLifecycleOwner
                val registry = owner.registry
                // Pause is sent only when nothing is resumed, and stop only when nothing is
                // started and pause was sent, so ON_STOP never comes before ON_PAUSE. With both
                // counters at 0, both events fire; with started at 1, only ON_PAUSE fires.
                if (owner.resumedCounter == 0) {
                    owner.pauseSent = true
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
                }
                if (owner.startedCounter == 0 && owner.pauseSent) {
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
                    owner.stopSent = true
                }
            }


            8 -> {
                val holder = payload as PendingRunnableHolder
                // If the runnable throws, the field is not cleared.
                holder.pendingRunnable?.run()
                holder.pendingRunnable = null
            }

            9 -> {
                ActivityTask.perform(payload as ActivityTask?)
            }

            10 -> {
                val storageTask = payload as com.google.firebase.storage.v_2
                try {
                    storageTask.k()
                } finally {
                    storageTask.a()
                }
            }

            11 -> {
                (payload as io.flutter.plugin.platform.h_2).d(false)
            }
            12 -> {
                // The entry's key never has the type expected here, so this always fails.
                (payload as Map.Entry<*, *>).key
                throw ClassCastException()
            }

            13 -> {
                val replyHandler = payload as ReplyHandler
                replyHandler.reply(null)
            }

            14 -> {
                // Nothing to run; only the payload's type is checked.
                payload as CallbackTarget
            }

            15 -> {
                val runner = payload as CompositeHolder
                val connection = runner.connection as RemoteConnection
                // Each run builds a fresh transaction on the connection's datastore, and the
                // completion listener gets that same transaction on the scheduler's executor.
                val transaction = Transaction(connection.datastore)
                val task = (runner.updateFunction as UpdateFunction).apply(transaction) as Task<Any>
                task.addOnCompleteListener((runner.queue as WatchScheduler).executor, CompleteListener(7, runner, transaction))
            }
            16 -> {
                val taskHolder = payload as TaskHolder
                val backfiller = taskHolder.target as IndexBackfiller
                val backfillTask = SingleArgTask(backfiller, 16)
                // The number of documents the backfill wrote is the transaction's result and is
                // only logged.
                val documentsWritten = backfiller.persistence.runTransaction<Int>("Backfill Indexes", backfillTask)
                Logger.log(1, "IndexBackfiller", "Documents written: %s", documentsWritten)
                // Schedules the next backfill run.
                taskHolder.task = (taskHolder.queue as WatchScheduler).enqueueAfterDelay(
                    DelayedTaskId.INDEX_BACKFILL,
                    IndexBackfiller.BACKFILL_DELAY,
                    MultiTaskRunnable(taskHolder, 16))
            }
            17 -> {
                val scheduler = payload as GarbageCollectionScheduler
                val collector = scheduler.collector as LruGarbageCollector
                val params = scheduler.params as GcParams
                val collectTask = TwoArgTask(10, collector, params)
                collector.persistence.runTransaction<GcResults>("Collect garbage", collectTask)
                // hasRun is set only after the transaction returns; if it throws, neither this
                // flag nor the next run is set.
                scheduler.hasRun = true
                // Schedules the next collection.
                scheduler.gcTask = (scheduler.queue as WatchScheduler).enqueueAfterDelay(
                    DelayedTaskId.GARBAGE_COLLECTION, GcParams.GC_DELAY, MultiTaskRunnable(scheduler, 17))
            }

            18 -> {
                val migrationManager = payload as OverlayMigrationManager
                val db = migrationManager.persistence as SqlitePersistence
                // A one-element array lets the row consumer set the flag from inside its callback.
                val hasMigration = arrayOf(false)
                db.query("SELECT migration_name FROM data_migrations").forEachRow(MigrationRowConsumer(hasMigration, 1))
                if (hasMigration[0]) {
                    val userIds = HashSet<String>()
                    val cursor: Cursor = db.query("SELECT DISTINCT uid FROM mutation_queues").startCursor()
                    // If reading fails, the cursor is still closed, and any close error is
                    // attached as suppressed before the original is rethrown; on success it is
                    // closed after the loop. The set removes duplicate uids.
                    try {
                        while (cursor.moveToNext()) {
                            userIds.add(cursor.getString(0))
                        }
                    } catch (th: Throwable) {
                        try {
                            cursor.close()
                        } catch (e: Throwable) {
                            th.addSuppressed(e)
                        }
                        throw th
                    }
                    cursor.close()
                    // Rebuilds the overlays of every user's pending mutations.
                    for (uid in userIds) {
                        val user = User(uid)
                        val mutationQueue = db.getMutationQueue(user, db.getIndexManager(user))
                        // Keys from all batches go into one set, so a document touched by several
                        // batches is loaded once.
                        val documentKeys = HashSet<Any?>()
                        for (batch in mutationQueue.getAllMutationBatches() as ArrayList<MutationBatch>) {
                            documentKeys.addAll(batch.getKeys())
                        }
                        val overlayCache = db.getDocumentOverlayCache(user)
                        val indexManager = db.getIndexManager(user)
                        val remoteDocumentCache = db.remoteDocumentCache
                        DocumentsView(remoteDocumentCache, mutationQueue, overlayCache, indexManager, 12)
                            .recalculateAndSaveOverlays(remoteDocumentCache.getAll(documentKeys))
                    }
                    // The migration row is deleted only after every user is rebuilt; if any user
                    // fails, the row stays.
                    db.execute("DELETE FROM data_migrations WHERE migration_name = ?", "BUILD_OVERLAYS")
                }
            }

            19 -> {
                val jobHolder = payload as JobHolder
                val operation = jobHolder.pendingOperation
                if (operation != null) {
                    val state = operation.state
                    // Only an operation that has neither completed nor been cancelled is disposed;
                    // pendingTask is cleared in every case.
                    if (!state.completed && !state.cancelled) {
                        operation.dispose()
                    }
                }
                jobHolder.pendingTask = null
            }
            20 -> {
                val resumeTask = payload as ResumeTask
                resumeTask.resume()
            }
            else -> {
                val worker = (payload as JobHandle).worker
                // Any kind above 20 hands work to the worker's executor instead of running it on
                // this thread.
                worker.executor.execute(DeferredRunnable(worker, 27))
            }
        }
    }
}
