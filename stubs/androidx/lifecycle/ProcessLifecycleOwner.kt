// Stand-in for the process lifecycle owner, whose published counters and flags are private.
package androidx.lifecycle

/**
 * Public constructor here, unlike the real class, which is reached only through get().
 */
class ProcessLifecycleOwner {
    var resumedCounter = 0
    var startedCounter = 0
    var pauseSent = false
    var stopSent = false
    val registry = LifecycleRegistry()
}
