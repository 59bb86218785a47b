/*
 * How many remote documents one collection deleted.
 */
package local

class GcResults(val documentsRemoved: Int)
