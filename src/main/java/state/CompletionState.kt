/*
 * Flags for whether a job finished and whether it was cancelled.
 */
package state

class CompletionState {
    var completed = false
    var cancelled = false
}
