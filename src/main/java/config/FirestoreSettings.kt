/*
 * Cache settings of any type, plus whether persistence is enabled.
 */
package config

class FirestoreSettings(val cacheSettings: Any?, val persistenceEnabled: Boolean)
