/*
 * Entries waiting to run, and a current item that blocks them while set.
 */
package dispatch

class PendingQueue {
    val pending: MutableList<Any> = ArrayList()
    var current: Any? = null
}
