package plugin.firestore.tasks

import logging.Logger

// The online state the timer watches: 1 while the timer runs, 3 when the backend did not answer.
class TimerHolder(var state: Int, var timer: Any?) {
    /**
     * Passing reason through %s keeps any percent sign in it literal.
     */
    fun logWarning(reason: String) = Logger.log(2, "TimerHolder", "%s", reason)

    fun transitionTo(state: Int) {
        this.state = state
    }
}
