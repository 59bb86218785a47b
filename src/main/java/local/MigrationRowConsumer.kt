/*
 * Sets found[0] when any row's first column reads BUILD_OVERLAYS; it never clears it.
 */
package local

import android.database.Cursor
import java.util.function.Consumer

class MigrationRowConsumer(val found: Array<Boolean>, val kind: Int) : Consumer<Cursor> {
    override fun accept(row: Cursor) {
        if (row.getString(0) == "BUILD_OVERLAYS") found[0] = true
    }
}
