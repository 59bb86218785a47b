/*
 * Throws an AssertionError with the message when the condition is false.
 */
package checks

object Assert {
    fun hardAssert(message: String, condition: Boolean) {
        if (!condition) throw AssertionError(message)
    }
}
