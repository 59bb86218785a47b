/*
 * Runs one operation on an input that may be null.
 */
package operation

fun interface OperationRunner {
    fun execute(input: Any?)
}
