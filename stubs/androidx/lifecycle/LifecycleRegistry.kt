// Stand-in for the lifecycle registry: it only follows the events it is handed.
package androidx.lifecycle

class LifecycleRegistry {
    var currentState = Lifecycle.State.INITIALIZED

    fun handleLifecycleEvent(event: Lifecycle.Event) {
        // Observers are not notified here, unlike the real registry, which dispatches to each
        // observer.
        currentState = event.targetState
    }
}
