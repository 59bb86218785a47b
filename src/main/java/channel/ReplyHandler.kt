/*
 * Receives one reply, which may be null.
 */
package channel

fun interface ReplyHandler {
    fun reply(reply: Any?)
}
