/*
 * Percent of remote documents one collection deletes, rounded down by integer division.
 */
package local

class GcParams(val percentile: Int) {
    companion object {
        const val GC_DELAY = 300_000L
    }
}
