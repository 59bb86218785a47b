/*
 * A stream starts Initial, becomes Open, then a health check marks it Healthy.
 */
package plugin.firestore.tasks

enum class StreamState { Initial, Open, Healthy }
