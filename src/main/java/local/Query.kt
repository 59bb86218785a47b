/*
 * Runs raw SQL with string arguments; forEachRow hands each row, as the same cursor, to the
 * consumer, then closes it, even on a throw.
 */
package local

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import java.util.function.Consumer

class Query(val db: SQLiteDatabase, val sql: String, val args: Array<String?>) {
    fun startCursor(): Cursor = db.rawQuery(sql, args)

    fun forEachRow(consumer: Consumer<Cursor>) {
        startCursor().use { cursor ->
            while (cursor.moveToNext()) consumer.accept(cursor)
        }
    }
}
