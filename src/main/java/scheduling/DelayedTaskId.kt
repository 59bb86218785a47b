/*
 * Labels each delayed job given to enqueueAfterDelay.
 */
package scheduling

enum class DelayedTaskId { HEALTH_CHECK_TIMEOUT, INDEX_BACKFILL, GARBAGE_COLLECTION }
