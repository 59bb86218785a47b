/*
 * Has no state; an instance is given as the cache settings object.
 */
package config

class PersistentCacheSettings
