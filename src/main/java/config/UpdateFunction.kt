package config

import client.Transaction
import com.google.android.gms.tasks.Task

// The caller's transaction function.
fun interface UpdateFunction {
    /**
     * Writes go into the given transaction; the returned task's success decides the commit.
     */
    fun apply(transaction: Transaction): Task<*>
}
