// Stand-in for the Play services Task: a finished task with its result or its exception.
package com.google.android.gms.tasks

import java.util.concurrent.Executor

/**
 * On failure result gives null here, unlike Play services, which throws from getResult.
 */
class Task<T>(val result: T?, val exception: Exception?) {
    val isSuccessful get() = exception == null

    fun addOnCompleteListener(executor: Executor, listener: OnCompleteListener<T>): Task<T> {
        executor.execute { listener.onComplete(this) }
        return this
    }
}
