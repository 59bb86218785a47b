/*
 * Checks the local store jobs against an in-memory SQLite database: index requests sent through
 * the plug-in, the backfill, garbage collection and the overlay migration. Each test starts with
 * remote documents a/1 to a/4 and a queue that follow-up runs must be scheduled on; apps are
 * cached by name in a global map, so each test uses its own names.
 */
package plugin.firestore.tasks

import android.database.sqlite.SQLiteDatabase
import callbacks.MethodResult
import client.FirestoreClient
import config.FirestoreSettings
import config.PersistentCacheSettings
import gc.GarbageCollectionScheduler
import local.GcParams
import local.IndexBackfiller
import local.LruGarbageCollector
import local.SqlitePersistence
import logging.Logger
import migration.OverlayMigrationManager
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import pigeon.FirestorePlugin.getFirestoreFromPigeon
import pigeon.PigeonFirebaseApp
import scheduling.TaskHolder
import scheduling.WatchScheduler

@RunWith(RobolectricTestRunner::class)
class LocalStoreTest {
    private val answers = ArrayList<Any?>()

    private val queue = WatchScheduler()
    private val db = SqlitePersistence(SQLiteDatabase.create(null)).apply {
        // Sequence number is 5 - i: a/1 gets 4 and a/4 gets 1, the least recently used.
        for (i in 1..4) execute("INSERT INTO remote_documents VALUES (?, ?, ?)", "a/$i", "doc$i", 5 - i)
    }

    /**
     * Each row becomes its columns joined by comma and space, with SQL NULL shown as null.
     */
    private fun rows(sql: String) = ArrayList<String>().also { rows ->
        db.query(sql).forEachRow { rows.add((0 until it.columnCount).joinToString { i -> "${it.getString(i)}" }) }
    }

    /**
     * Passes only for a TaskHolder on this test's queue with a non-null target.
     */
    private fun assertScheduled(next: Any?) = assertNotNull((next as TaskHolder).target.takeIf { next.queue === queue })

    private fun request(app: PigeonFirebaseApp, id: Int): FirestoreClient {
        // Sends request id through kind 4, then drains the client's queue so the queued ClientTask
        // has run.
        ActionRunnable(app, id, 4, MethodResult { answers.add(it ?: "success") }).run()
        return (getFirestoreFromPigeon(app).clientProvider.target as FirestoreClient).apply { asyncQueue.executor.submit {}.get() }
    }

    @Test
    fun requestsReachTheClientsIndexes() {
        val app = PigeonFirebaseApp("enabled", FirestoreSettings(null, true))
        // Ids 1, 2 and 3 enable, disable and clear the client's indexes.
        val indexes = request(app, 1).persistence.indexManager
        val manager = getFirestoreFromPigeon(app).persistentCacheIndexManager
        assertTrue(indexes.autoIndexCreation)
        request(app, 2)
        assertFalse(indexes.autoIndexCreation)
        indexes.persistence.execute("INSERT INTO index_entries VALUES ('a/1')")
        request(app, 3)
        // Returns 0 because request 3 already deleted the inserted entry.
        assertEquals(0, indexes.deleteAllIndexes())
        assertSame(manager, getFirestoreFromPigeon(app).persistentCacheIndexManager)
        // PersistentCacheSettings still let request 1 enable indexes with persistence off; other
        // settings give no manager, logged once.
        val persistent = PigeonFirebaseApp("persistent", FirestoreSettings(PersistentCacheSettings(), false))
        assertTrue(request(persistent, 1).persistence.indexManager.autoIndexCreation)
        val memory = PigeonFirebaseApp("memory", FirestoreSettings(Any(), true))
        assertFalse(request(memory, 1).persistence.indexManager.autoIndexCreation)
        assertNull(getFirestoreFromPigeon(memory).persistentCacheIndexManager)
        assertEquals("`PersistentCacheIndexManager` is not available.", ShadowLog.getLogsForTag("FlutterFirestorePlugin").single().msg)
        // All five requests, the one without a manager included, are answered with null.
        assertEquals(List(5) { "success" }, answers)
    }

    @Test
    fun terminatedClientFailsBeforeQueueing() {
        val app = PigeonFirebaseApp("terminated", FirestoreSettings(null, true))
        request(app, 1).terminate()
        // The terminated check throws IllegalStateException out of run, and no second answer is
        // sent.
        assertThrows(IllegalStateException::class.java) { request(app, 3) }
        assertEquals(listOf("success"), answers)
    }

    @Test
    fun backfillIndexesDocumentsWithoutEntries() {
        Logger.threshold = 1
        // Only a/1 has an entry, so the first backfill writes a/2 to a/4: 3 rows.
        db.execute("INSERT INTO index_entries VALUES ('a/1')")
        val holder = TaskHolder(queue, IndexBackfiller(db), null)
        MultiTaskRunnable(holder, 16).run()
        assertEquals(4, rows("SELECT path FROM index_entries").size)
        assertScheduled(holder.task)
        MultiTaskRunnable(holder, 16).run()
        // The second run finds nothing new; threshold 1 lets these debug lines through.
        assertEquals(listOf("Documents written: 3", "Documents written: 0"), ShadowLog.getLogsForTag("IndexBackfiller").map { it.msg })
    }

    @Test
    fun garbageCollectionRemovesTheLeastRecentlyUsed() {
        val scheduler = GarbageCollectionScheduler(LruGarbageCollector(db), GcParams(50), queue)
        // 50 percent of 4 rows is 2, so a/4 and a/3, with the lowest sequence numbers, are
        // deleted.
        MultiTaskRunnable(scheduler, 17).run()
        assertEquals(listOf("a/1", "a/2"), rows("SELECT path FROM remote_documents ORDER BY path"))
        assertTrue(scheduler.hasRun)
        assertScheduled(scheduler.gcTask)
    }

    @Test
    fun overlayMigrationRebuildsEachUsersOverlays() {
        val migration = MultiTaskRunnable(OverlayMigrationManager(db), 18)
        db.execute("INSERT INTO mutation_queues VALUES ('u1'), ('u2')")
        db.execute("INSERT INTO mutations VALUES ('u1', 1, 'a/1', 'old'), ('u1', 2, 'a/1', 'new'), ('u1', 2, 'a/2', NULL), ('u2', 3, 'b/1', 'b')")
        // With no BUILD_OVERLAYS row, the migration writes nothing.
        migration.run()
        assertEquals(listOf<String>(), rows("SELECT * FROM document_overlays"))
        db.execute("INSERT INTO data_migrations VALUES ('BUILD_OVERLAYS')")
        migration.run()
        // Per user and path the last write and largest batch id win: a/1 takes new from batch 2,
        // a/2 keeps its null delete, and b/1 gets one though it has no remote document.
        assertEquals(listOf("u1, a/1, 2, new", "u1, a/2, 2, null", "u2, b/1, 3, b"), rows("SELECT * FROM document_overlays ORDER BY uid, path"))
        // The migration row is removed once it has run.
        assertEquals(listOf<String>(), rows("SELECT * FROM data_migrations"))
    }
}
