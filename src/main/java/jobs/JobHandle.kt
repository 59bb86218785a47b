/*
 * Handle on an operation; dispose marks its completion state cancelled.
 */
package jobs

import state.CompletionState

class JobHandle(val worker: JobHolder) {
    val state = CompletionState()

    fun dispose() {
        state.cancelled = true
    }
}
