/*
 * Holds one Runnable that may be swapped or cleared to null.
 */
package activity

class PendingRunnableHolder(var pendingRunnable: Runnable?)
