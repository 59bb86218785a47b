/*
 * Wraps a Callback that receives one result of any type.
 */
package callback

class CallbackEntry(val callback: Callback) {
    fun interface Callback {
        fun onResult(result: Any?)
    }
}
