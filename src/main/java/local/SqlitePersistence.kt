/*
 * Wraps one SQLite database: creates any missing tables, then serves queries, counted updates,
 * transactions and per-user views. The caches and managers it builds hold this object and run
 * their SQL through query and execute, which bind arguments instead of splicing them into the SQL
 * text.
 */
package local

import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import auth.User
import java.util.concurrent.Callable
import model.MutationBatch
import shared.CompositeHolder

// The local store.
class SqlitePersistence(val db: SQLiteDatabase) {
    /**
     * Built before the init block; the constructors shown only keep this reference, so no SQL runs
     * before the tables exist.
     */
    val indexManager = IndexManager(this)
    val remoteDocumentCache = RemoteDocumentCache(this)

    init {
        for (table in listOf(
            "remote_documents (path TEXT PRIMARY KEY, contents TEXT, sequence_number INTEGER)",
            "mutation_queues (uid TEXT PRIMARY KEY)",
            "mutations (uid TEXT, batch_id INTEGER, path TEXT, contents TEXT)",
            "document_overlays (uid TEXT, path TEXT, largest_batch_id INTEGER, contents TEXT, PRIMARY KEY (uid, path))",
            "data_migrations (migration_name TEXT)",
            "index_entries (path TEXT PRIMARY KEY)",
        )) {
            // IF NOT EXISTS lets another instance over the same database keep its tables and rows.
            db.execSQL("CREATE TABLE IF NOT EXISTS $table")
        }
    }

    fun query(sql: String, vararg args: Any?) = Query(db, sql, args.map { it?.toString() }.toTypedArray())

    // Returns the number of rows the statement changed.
    fun execute(sql: String, vararg args: Any?): Int = db.compileStatement(sql).use { statement ->
        args.forEachIndexed { i, arg -> DatabaseUtils.bindObjectToProgram(statement, i + 1, arg) }
        statement.executeUpdateDelete()
    }

    // One transaction: committed when the operation returns, rolled back when it throws.
    @Suppress("UNCHECKED_CAST")
    fun <T> runTransaction(action: String, operation: Callable<*>): T {
        db.beginTransaction()
        try {
            // The cast to T is unchecked, so a wrong type fails where the caller uses the result.
            val result = operation.call() as T
            db.setTransactionSuccessful()
            return result
        } finally {
            db.endTransaction()
        }
    }

    // The user's batches in batch order, as the queue of a CompositeHolder.
    fun getMutationQueue(user: User, indexManager: IndexManager): CompositeHolder {
        val batches = ArrayList<MutationBatch>()
        // Ordering by batch_id keeps a batch's rows adjacent, so a new batch starts whenever the
        // id changes; ids 1, 2, 2 give two batches, the second with two paths.
        query("SELECT batch_id, path, contents FROM mutations WHERE uid = ? ORDER BY batch_id", user.uid).forEachRow { row ->
            if (batches.lastOrNull()?.batchId != row.getInt(0)) batches.add(MutationBatch(row.getInt(0), LinkedHashMap()))
            batches.last().writes[row.getString(1)] = row.getString(2)
        }
        // getAllMutationBatches returns this list; the other two slots stay null.
        return CompositeHolder(batches, null, null)
    }

    // One index manager serves every user.
    fun getIndexManager(user: User) = indexManager

    fun getDocumentOverlayCache(user: User) = DocumentOverlayCache(this, user)
}
