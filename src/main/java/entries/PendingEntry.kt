/*
 * One Runnable waiting in a PendingQueue's list.
 */
package entries

class PendingEntry(val action: Runnable)
