/*
 * Functional interface whose resume takes no arguments and returns nothing.
 */
package jobs

fun interface ResumeTask {
    fun resume()
}
