/*
 * Holds the persistence that the overlay migration reads and writes.
 */
package migration

class OverlayMigrationManager(val persistence: Any?)
