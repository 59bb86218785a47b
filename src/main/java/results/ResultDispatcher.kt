/*
 * Passes a result code and optional serializable data to its sink.
 */
package results

import java.io.Serializable

class ResultDispatcher(val sink: Sink) {
    fun interface Sink {
        fun deliver(resultCode: Int, data: Serializable?)
    }
}
