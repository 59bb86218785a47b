/*
 * Receives one successful result, which may be null.
 */
package callbacks

fun interface MethodResult {
    fun success(result: Any?)
}
