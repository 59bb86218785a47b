// Stand-in for a storage task's base: k() does the work, a() settles the final state.
package com.google.firebase.storage

open class v_2(private val work: Runnable) {
    private var finished = false
    var state = "running"

    fun k() {
        work.run()
        finished = true
    }

    fun a() {
        state = if (finished) "done" else "failed"
    }
}
